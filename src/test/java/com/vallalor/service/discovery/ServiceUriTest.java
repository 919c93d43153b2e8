/*
 * Tests that ServiceUri and ServiceInstanceUri format their relative registry paths and parse
 * those paths back. For malformed input, parse returns null instead of throwing, so callers must
 * check for null.
 */
package com.vallalor.service.discovery;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ServiceUriTest
{
    @Test
    public void servicePathFormatsAndParsesBack()
    {
        assertEquals("services/web", new ServiceUri("web").toString());
        assertEquals("web", ServiceUri.parse("services/web").getServiceName());
    }

    @Test
    public void servicePathWithEmptyOrExtraSegmentsOrLeadingSlashGivesNull()
    {
        // An empty service segment is rejected, as is any extra segment on the next line.
        assertNull(ServiceUri.parse("services/"));
        assertNull(ServiceUri.parse("services/a/b"));
        // A leading slash makes the path invalid, so only relative paths parse.
        assertNull(ServiceUri.parse("/services/web"));
    }

    @Test
    public void instancePathFormatsAndParsesBack()
    {
        final String path = new ServiceInstanceUri("web", "w1").toString();
        final ServiceInstanceUri parsed = ServiceInstanceUri.parse(path);

        assertEquals("services/web/service_instances/w1", path);
        assertEquals("web", parsed.getServiceName());
        assertEquals("w1", parsed.getInstanceId());
    }

    @Test
    public void instancePathWithEmptyOrExtraSegmentsOrLeadingSlashGivesNull()
    {
        // An empty service segment inside an instance path is rejected just like an empty instance
        // id.
        assertNull(ServiceInstanceUri.parse("services//service_instances/w1"));
        assertNull(ServiceInstanceUri.parse("services/web/service_instances/"));
        assertNull(ServiceInstanceUri.parse("services/web/service_instances/w1/x"));
        assertNull(ServiceInstanceUri.parse("/services/web/service_instances/w1"));
    }
}
