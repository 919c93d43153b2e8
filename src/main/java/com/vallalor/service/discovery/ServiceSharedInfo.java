/*
 * Base for service descriptions. It validates and holds a service name, a host and a sorted map
 * from port type to port number, all fixed at construction. Ports are looked up by type string or
 * by StandardPort, whose lowercase name is the key. equals, hashCode and toString use reflection,
 * while the static equivalent methods compare only chosen fields.
 */
package com.vallalor.service.discovery;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

import static com.google.common.base.Preconditions.checkArgument;

public abstract class ServiceSharedInfo
{
    private final String m_service;
    private final String m_host;
    private final SortedMap<String, Integer> m_typeToPort;

    protected ServiceSharedInfo(final String service, final String host, final Map<String, Integer> typeToPort)
    {
        checkArgument(StringUtils.isNotBlank(service), "service is blank or null");
        checkArgument(StringUtils.isNotBlank(host), "host is blank or null");
        checkArgument((typeToPort != null) && !typeToPort.isEmpty(), "typeToPort is empty or null");

        m_service = service;
        m_host = host;
        // ImmutableSortedMap.copyOf detaches the stored map from the caller's map, sorts the keys
        // in natural order and rejects null keys or values with NullPointerException.
        m_typeToPort = ImmutableSortedMap.copyOf(typeToPort);
    }

    public String getService()
    {
        return m_service;
    }

    public String getHost()
    {
        return m_host;
    }

    public Map<String, Integer> getPorts()
    {
        return ImmutableMap.copyOf(m_typeToPort);
    }

    public Integer getPort(final String type)
    {
        checkArgument(StringUtils.isNotBlank(type), "type is blank or null");

        return m_typeToPort.get(type);
    }

    public Integer getPort(final StandardPort type)
    {
        checkArgument(type != null, "type is null");

        return m_typeToPort.get(type.toString());
    }

    /**
     * Kept out of JSON so that the types are not written beside ports; the returned set is an
     * immutable, sorted view.
     */
    @JsonIgnore
    public Set<String> getPortTypes()
    {
        return m_typeToPort.keySet();
    }

    public boolean hasPort(final String type)
    {
        checkArgument(StringUtils.isNotBlank(type), "type is blank or null");

        return m_typeToPort.containsKey(type);
    }

    public boolean hasPort(final StandardPort type)
    {
        checkArgument(type != null, "type is null");

        return m_typeToPort.containsKey(type.toString());
    }

    public boolean equals(final Object o)
    {
        // Reflection compares fields across the class hierarchy, so a subclass's own fields, such
        // as an instance id, take part.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    public int hashCode()
    {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    public String toString()
    {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static boolean equivalent(final ServiceSharedInfo lhs, final ServiceSharedInfo rhs)
    {
        checkArgument(lhs != null, "lhs is null");
        checkArgument(rhs != null, "rhs is null");

        // Ignores subclass fields, so two instances with the same service, host and ports are
        // equivalent even if their ids differ.
        return new EqualsBuilder()
                .append(lhs.m_service, rhs.m_service)
                .append(lhs.m_host, rhs.m_host)
                .append(lhs.m_typeToPort, rhs.m_typeToPort)
                .isEquals();
    }

    public static boolean equivalentViaServiceHostAndStatusPort(final ServiceSharedInfo lhs, final ServiceSharedInfo rhs)
    {
        checkArgument(lhs != null, "lhs is null");
        checkArgument(rhs != null, "rhs is null");

        // Two sides that both lack a status port match on that field, because both lookups return
        // null.
        return new EqualsBuilder()
                .append(lhs.m_service, rhs.m_service)
                .append(lhs.m_host, rhs.m_host)
                .append(lhs.getPort(StandardPort.STATUS.toString()), rhs.getPort(StandardPort.STATUS.toString()))
                .isEquals();
    }
}
