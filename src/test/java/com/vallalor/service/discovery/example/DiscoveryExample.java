/*
 * Builds an instance with the Builder, writes it to JSON with Jackson, reads it back and prints
 * the JSON, whether the copy equals the original, and the instance's registry path.
 */
package com.vallalor.service.discovery.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.ServiceInstanceUri;
import com.vallalor.service.discovery.StandardPort;

/**
 * Shows a caller describing one instance, writing it as JSON, reading it back and naming its
 * registry path.
 */
public final class DiscoveryExample
{
    public static void main(final String[] args) throws Exception
    {
        // The status flag is never set, so it takes its default of true and the JSON carries
        // needsStatusCheck true.
        final ServiceInstanceInfo instance = new ServiceInstanceInfo.Builder()
                .service("billing")
                .id("billing-1")
                .host("billing-host")
                .port(StandardPort.STATUS, 8081)
                .port("primary", 8080)
                .build();

        final ObjectMapper mapper = new ObjectMapper();
        final String json = mapper.writeValueAsString(instance);
        final ServiceInstanceInfo copy = mapper.readValue(json, ServiceInstanceInfo.class);

        System.out.println(json);
        System.out.println(copy.equals(instance));
        // toString gives the path in the services/billing/service_instances/billing-1 form shown
        // in ServiceUriTest.
        System.out.println(new ServiceInstanceUri(copy.getService(), copy.getId()));
    }
}
