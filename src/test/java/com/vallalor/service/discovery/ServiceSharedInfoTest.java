/*
 * Tests how a ServiceInstanceInfo looks up ports, compares itself with equals and hashCode, and
 * prints itself, and also tests the two static equivalence checks in ServiceSharedInfo. The
 * instance helper fixes the service to "web" and the host to "h1", so each case changes only the
 * id, the ports or the status flag. The equivalence cases show which fields each check ignores,
 * and that a null argument fails with IllegalArgumentException.
 */
package com.vallalor.service.discovery;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Test;

import static com.vallalor.service.discovery.ServiceSharedInfo.equivalent;
import static com.vallalor.service.discovery.ServiceSharedInfo.equivalentViaServiceHostAndStatusPort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ServiceSharedInfoTest
{
    private static ServiceInstanceInfo instance(final String id, final Map<String, Integer> ports, final Boolean needsStatusCheck)
    {
        return new ServiceInstanceInfo("web", id, "h1", ports, needsStatusCheck);
    }

    @Test
    public void portsAreLookedUpByNameOrStandardPortInTypeOrder()
    {
        // The ports are given out of order on purpose, so the type-order assertions below can show
        // that they come back sorted.
        final ServiceInstanceInfo info = instance("w1", ImmutableMap.of("status", 81, "grpc", 90, "admin", 70), null);

        assertEquals(Integer.valueOf(81), info.getPort(StandardPort.STATUS));
        assertEquals(Integer.valueOf(90), info.getPort("grpc"));
        // A missing port type gives null rather than an exception.
        assertNull(info.getPort(StandardPort.PRIMARY));
        assertTrue(info.hasPort(StandardPort.GRPC));
        assertFalse(info.hasPort("primary"));
        // The types were inserted as status, grpc, admin and come back as admin, grpc, status, so
        // both views are sorted by name.
        assertEquals(ImmutableList.of("admin", "grpc", "status"), ImmutableList.copyOf(info.getPortTypes()));
        assertEquals(ImmutableList.of("admin", "grpc", "status"), ImmutableList.copyOf(info.getPorts().keySet()));
        // getPorts returns a map that cannot be changed.
        assertThrows(UnsupportedOperationException.class, () -> info.getPorts().put("primary", 80));
    }

    @Test
    public void portLookupsRejectBlankTypesAndNullEnums()
    {
        final ServiceInstanceInfo info = instance("w1", ImmutableMap.of("status", 81), null);

        // Blank or empty type names throw, unlike an unknown but valid name, which returns null.
        assertThrows(IllegalArgumentException.class, () -> info.getPort(" "));
        assertThrows(IllegalArgumentException.class, () -> info.hasPort(""));
        assertThrows(IllegalArgumentException.class, () -> info.getPort((StandardPort) null));
        assertThrows(IllegalArgumentException.class, () -> info.hasPort((StandardPort) null));
    }

    @Test
    public void equalsAndHashCodeCoverEveryFieldWhateverThePortOrder()
    {
        final Map<String, Integer> ports = ImmutableMap.of("status", 81, "primary", 80);
        final Map<String, Integer> reversed = ImmutableMap.of("primary", 80, "status", 81);
        final ServiceInstanceInfo info = instance("w1", ports, null);

        // A null flag equals true, and the reversed map order changes neither equals nor hashCode.
        assertEquals(info, instance("w1", reversed, true));
        assertEquals(info.hashCode(), instance("w1", reversed, true).hashCode());
        // Each of id, status flag and ports takes part in equals on its own.
        assertNotEquals(info, instance("w2", ports, true));
        assertNotEquals(info, instance("w1", ports, false));
        assertNotEquals(info, instance("w1", ImmutableMap.of("status", 81), true));
    }

    @Test
    public void equivalenceComparesOnlyServiceHostAndPorts()
    {
        final ServiceInstanceInfo info = instance("w1", ImmutableMap.of("status", 81, "primary", 80), true);
        final ServiceInstanceInfo otherPrimary = instance("w2", ImmutableMap.of("status", 81, "primary", 88), false);

        // Different id and status flag with the same ports still count as equivalent.
        assertTrue(equivalent(info, instance("w2", info.getPorts(), false)));
        // Changing just the primary port from 80 to 88 breaks equivalence, so every port value is
        // compared.
        assertFalse(equivalent(info, otherPrimary));
        assertFalse(equivalent(info, new ServiceInstanceInfo("web", "w1", "h2", info.getPorts(), true)));
        assertThrows(IllegalArgumentException.class, () -> equivalent(null, info));
    }

    @Test
    public void statusEquivalenceComparesOnlyServiceHostAndStatusPort()
    {
        final ServiceInstanceInfo info = instance("w1", ImmutableMap.of("status", 81, "primary", 80), true);

        // Only the status port is compared, so the missing primary port on the second instance
        // does not matter.
        assertTrue(equivalentViaServiceHostAndStatusPort(info, instance("w2", ImmutableMap.of("status", 81), false)));
        assertFalse(equivalentViaServiceHostAndStatusPort(info, instance("w1", ImmutableMap.of("status", 82, "primary", 80), true)));
        assertFalse(equivalentViaServiceHostAndStatusPort(info, new ServiceInstanceInfo("api", "w1", "h1", info.getPorts(), true)));
        // Neither instance has a status port, and two missing ports count as matching, so the
        // check returns true.
        assertTrue(equivalentViaServiceHostAndStatusPort(instance("w1", ImmutableMap.of("grpc", 90), true), instance("w2", ImmutableMap.of("primary", 80), true)));
        assertThrows(IllegalArgumentException.class, () -> equivalentViaServiceHostAndStatusPort(info, null));
    }

    @Test
    public void toStringNamesEveryField()
    {
        final String text = instance("w1", ImmutableMap.of("status", 81), false).toString();

        // toString prints the field names with their m_ prefix and the ports in map form.
        for (final String part : new String[] {"m_service=web", "m_id=w1", "m_host=h1", "m_typeToPort={status=81}", "m_needsStatusCheck=false"}) {
            assertTrue(text, text.contains(part));
        }
    }
}
