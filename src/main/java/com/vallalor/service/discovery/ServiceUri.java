/*
 * Builds and parses service paths of the form services/<service>.
 */
package com.vallalor.service.discovery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceUri
{
    private static final Pattern URI_PATTERN = Pattern.compile("services/([^/]*)");

    private final String m_serviceName;

    public ServiceUri(final String serviceName)
    {
        m_serviceName = serviceName;
    }

    public String getServiceName()
    {
        return m_serviceName;
    }

    public String toString()
    {
        return "services/" + m_serviceName;
    }

    public static ServiceUri parse(final String uri)
    {
        final Matcher matcher = URI_PATTERN.matcher(uri);

        // Needs a full match with one non-empty segment: "services/web" yields web, while
        // "services/" or "services/web/x" returns null.
        if (matcher.matches() && matcher.group(1).length() > 0) {
            return new ServiceUri(matcher.group(1));
        } else {
            return null;
        }
    }
}
