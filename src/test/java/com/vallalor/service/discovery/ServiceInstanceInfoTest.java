/*
 * Tests ServiceInstanceInfo's two constructors, their argument checks, its Builder and its Jackson
 * JSON form. Each case builds instances from the shared PORTS map and compares them with equals,
 * so the order of map entries never matters. The assertRejected helper requires an
 * IllegalArgumentException with an exact message, which pins down both which argument is checked
 * and in what order the checks run.
 */
package com.vallalor.service.discovery;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ServiceInstanceInfoTest
{
    /**
     * Two-entry port map reused both as constructor input and as the expected result; ImmutableMap
     * keeps it from being changed by any test.
     */
    private static final Map<String, Integer> PORTS = ImmutableMap.of("status", 81, "primary", 80);

    /**
     * Fails if the call throws nothing or throws another exception type, and also if the message
     * differs by even one character.
     */
    private static void assertRejected(final String message, final Runnable call)
    {
        assertEquals(message, assertThrows(IllegalArgumentException.class, call::run).getMessage());
    }

    @Test
    public void constructorsDescribeAnInstanceAndDefaultToStatusCheck()
    {
        final ServiceInstanceInfo info = new ServiceInstanceInfo("web", "w1", "h1", PORTS);

        assertEquals("web", info.getService());
        assertEquals("w1", info.getId());
        assertEquals("h1", info.getHost());
        assertEquals(PORTS, info.getPorts());
        // The four-argument constructor and an explicit null both leave the status check on; only
        // an explicit false turns it off.
        assertTrue(info.getNeedsStatusCheck());
        assertTrue(new ServiceInstanceInfo("web", "w1", "h1", PORTS, null).getNeedsStatusCheck());
        assertFalse(new ServiceInstanceInfo("web", "w1", "h1", PORTS, false).getNeedsStatusCheck());
    }

    @Test
    public void constructorRejectsBlankFieldsServiceHostAndPortsBeforeId()
    {
        // Both service and id are blank here, yet the service message is expected, so service is
        // validated before id.
        assertRejected("service is blank or null", () -> new ServiceInstanceInfo(" ", " ", "h1", PORTS));
        // Host is checked before id as well: the id is blank but the host message wins.
        assertRejected("host is blank or null", () -> new ServiceInstanceInfo("web", " ", null, PORTS));
        // The ports check also runs before id, and a null map fails the same way as the empty map
        // on the next line.
        assertRejected("typeToPort is empty or null", () -> new ServiceInstanceInfo("web", "", "h1", null));
        assertRejected("typeToPort is empty or null", () -> new ServiceInstanceInfo("web", "w1", "h1", Collections.emptyMap()));
        // A tab alone counts as blank, so the check trims whitespace rather than testing only for
        // an empty string.
        assertRejected("id is blank or null", () -> new ServiceInstanceInfo("web", "\t", "h1", PORTS));
    }

    @Test
    public void builderBuildsAnInstanceStepByStep()
    {
        // String and StandardPort keys can be mixed; equality with PORTS shows StandardPort.STATUS
        // is stored under the key "status".
        final ServiceInstanceInfo info = new ServiceInstanceInfo.Builder()
                .service("web").host("h1").id("w1")
                .port("primary", 80).port(StandardPort.STATUS, 81)
                .setNeedsStatusCheck(false)
                .build();

        assertEquals(new ServiceInstanceInfo("web", "w1", "h1", PORTS, false), info);
    }

    @Test
    public void builderKeepsOneEntryPerPortTypeAndDoesNotChangeBuiltInstances()
    {
        // Setting "status" to 1 and then STATUS to 81 leaves one entry holding 81, so a later call
        // for the same type replaces the earlier value.
        final ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder()
                .service("web").host("h1").id("w1")
                .port("status", 1).port(StandardPort.STATUS, 81);
        final ServiceInstanceInfo built = builder.build();
        // Adding "primary" after build must not reach the built instance, which proves the
        // instance keeps its own port map apart from the builder's.
        builder.port("primary", 80);

        assertEquals(ImmutableMap.of("status", 81), built.getPorts());
        // The one-argument port overload reads the builder's current value back.
        assertEquals(Integer.valueOf(80), builder.port("primary"));
    }

    @Test
    public void builderRejectsMissingPortsAndBadPortTypes()
    {
        final ServiceInstanceInfo.Builder builder = new ServiceInstanceInfo.Builder().service("web").host("h1").id("w1");

        // Building with no ports fails with the same message as the constructor's ports check.
        assertRejected("typeToPort is empty or null", builder::build);
        assertRejected("type is blank or null", () -> builder.port(" ", 80));
        // The cast picks the StandardPort overload, whose null check has a message of its own.
        assertRejected("type is null", () -> builder.port((StandardPort) null, 80));
    }

    @Test
    public void builderCopiesEverySeedFieldSoOneCanChange()
    {
        final ServiceInstanceInfo seed = new ServiceInstanceInfo("web", "w1", "h1", PORTS, false);

        // A builder seeded from an instance carries over every field, including the false status
        // flag, so only the changed id differs.
        assertEquals(new ServiceInstanceInfo("web", "w2", "h1", PORTS, false), new ServiceInstanceInfo.Builder(seed).id("w2").build());
        assertRejected("seed is null", () -> new ServiceInstanceInfo.Builder(null));
    }

    @Test
    public void jsonRoundTripKeepsEveryFieldUnderItsKey() throws Exception
    {
        final ObjectMapper mapper = new ObjectMapper();
        final ServiceInstanceInfo info = new ServiceInstanceInfo("web", "w1", "h1", PORTS, false);
        final String json = mapper.writeValueAsString(info);

        // The JSON keys are the plain property names, unlike the m_-prefixed names in toString.
        assertEquals(ImmutableSet.of("service", "id", "host", "ports", "needsStatusCheck"), Sets.newHashSet(mapper.readTree(json).fieldNames()));
        assertEquals(info, mapper.readValue(json, ServiceInstanceInfo.class));
    }

    @Test
    public void jsonReadingIgnoresUnknownKeysDefaultsStatusCheckAndReportsBadFields() throws Exception
    {
        final ObjectMapper mapper = new ObjectMapper();
        // The unknown "zone" key is ignored, and the missing needsStatusCheck key reads back as
        // true.
        final ServiceInstanceInfo read = mapper.readValue(
                "{\"service\":\"web\",\"id\":\"w1\",\"host\":\"h1\",\"ports\":{\"status\":81,\"primary\":80},\"zone\":\"a\"}",
                ServiceInstanceInfo.class);

        assertEquals(new ServiceInstanceInfo("web", "w1", "h1", PORTS, true), read);

        // Jackson wraps the constructor's IllegalArgumentException, so the original message is
        // still reachable through getCause.
        final JsonMappingException e = assertThrows(JsonMappingException.class, () -> mapper.readValue(
                "{\"service\":\"web\",\"id\":\"\",\"host\":\"h1\",\"ports\":{\"status\":81}}", ServiceInstanceInfo.class));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
        assertEquals("id is blank or null", e.getCause().getMessage());
    }
}
