/*
 * Builds and parses instance paths of the form services/<service>/service_instances/<id>: toString
 * writes the path and parse reads it back.
 */
package com.vallalor.service.discovery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceInstanceUri
{
    private static final Pattern URI_PATTERN = Pattern.compile("services/([^/]*)/service_instances/([^/]*)");

    private final String m_serviceName;
    private final String m_instanceId;

    public ServiceInstanceUri(final String serviceName, final String instanceId)
    {
        m_serviceName = serviceName;
        m_instanceId = instanceId;
    }

    public String getServiceName()
    {
        return m_serviceName;
    }

    public String getInstanceId()
    {
        return m_instanceId;
    }

    public String toString()
    {
        return "services/" + m_serviceName + "/service_instances/" + m_instanceId;
    }

    public static ServiceInstanceUri parse(final String uri)
    {
        final Matcher matcher = URI_PATTERN.matcher(uri);

        // The whole string must match, and both segments must be non-empty and free of slashes.
        // For example, "services/web/service_instances/a1" gives web and a1, while a trailing "/x"
        // or an empty id returns null.
        if (matcher.matches() && matcher.group(1).length() > 0 && matcher.group(2).length() > 0) {
            return new ServiceInstanceUri(matcher.group(1), matcher.group(2));
        } else {
            return null;
        }
    }
}
