/*
 * Describes one registered instance of a service. It holds the service, host and named ports that
 * ServiceSharedInfo validates, plus an instance id and a status-check flag. Jackson builds it
 * through the annotated constructor from the properties service, id, host, ports and
 * needsStatusCheck, and the getters return the same names. The nested Builder collects the same
 * values mutably and leaves all validation to build().
 */
package com.vallalor.service.discovery;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Extra JSON properties are dropped, so payloads carrying unknown fields still parse instead of
 * failing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public final class ServiceInstanceInfo extends ServiceSharedInfo
{
    private final String m_id;
    private final Boolean m_needsStatusCheck;

    public ServiceInstanceInfo(final String service, final String id, final String host, final Map<String, Integer> typeToPort)
    {
        // This constructor defaults m_needsStatusCheck to true
        this(service, id, host, typeToPort, true);
    }

    @JsonCreator
    public ServiceInstanceInfo(
        @JsonProperty("service") final String service,
        @JsonProperty("id") final String id,
        @JsonProperty("host") final String host,
        @JsonProperty("ports") final Map<String, Integer> typeToPort,
        @JsonProperty("needsStatusCheck") final Boolean needsStatusCheck
    )
    {
        // The superclass checks service, host and a non-empty port map before the id is checked,
        // so a blank service is reported first.
        super(service, host, typeToPort);

        checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        m_id = id;
        // A JSON document without needsStatusCheck, or a Builder that never set it, passes null
        // here, and null is stored as true.
        m_needsStatusCheck = needsStatusCheck == null ? true : needsStatusCheck;
    }

    public String getId()
    {
        return m_id;
    }

    public Boolean getNeedsStatusCheck() {
        return m_needsStatusCheck;
    }

    public static class Builder
    {
        private String m_service;
        private String m_host;
        private String m_id;
        /**
         * build() hands this live map to the superclass, which copies it, so port() calls made
         * after build() leave already built instances unchanged.
         */
        private final Map<String, Integer> m_typeToPort = new HashMap<>();
        /**
         * Null until it is set or seeded; the constructor turns null into true.
         */
        private Boolean m_needsStatusCheck;

        public Builder()
        {
        }

        /**
         * Copies every field of the seed, so a caller can change a few values and build a modified
         * instance; getPorts() returns a copy, so the seed's map is not shared.
         */
        public Builder(final ServiceInstanceInfo seed)
        {
            checkArgument(seed != null, "seed is null");

            m_service = seed.getService();
            m_host = seed.getHost();
            m_id = seed.getId();
            m_typeToPort.putAll(seed.getPorts());
            m_needsStatusCheck = seed.getNeedsStatusCheck();
        }

        public ServiceInstanceInfo build()
        {
            // Throws IllegalArgumentException if service, host or id is blank, or if no port was
            // added.
            return new ServiceInstanceInfo(m_service, m_id, m_host, m_typeToPort, m_needsStatusCheck);
        }

        public Builder service(final String value)
        {
            m_service = value;

            return this;
        }

        public String service()
        {
            return m_service;
        }

        public Builder host(final String value)
        {
            m_host = value;

            return this;
        }

        public String host()
        {
            return m_host;
        }

        public Builder id(final String value)
        {
            m_id = value;

            return this;
        }

        public String id()
        {
            return m_id;
        }

        public Builder port(final String type, final int port)
        {
            checkArgument(StringUtils.isNotBlank(type), "type is blank or null");

            m_typeToPort.put(type, port);

            return this;
        }

        public Builder port(final StandardPort type, final int port)
        {
            checkArgument(type != null, "type is null");

            // Stored under the enum's lowercase name, so port(StandardPort.STATUS, p) and
            // port("status", p) write the same entry.
            m_typeToPort.put(type.toString(), port);

            return this;
        }

        public Integer port(final String type)
        {
            return m_typeToPort.get(type);
        }

        public Integer port(final StandardPort type)
        {
            return m_typeToPort.get(type.toString());
        }

        public Builder setNeedsStatusCheck(final Boolean value) {
            m_needsStatusCheck = value;
            return this;
        }

        public Boolean getNeedsStatusCheck() {
            return m_needsStatusCheck;
        }
    }
}
