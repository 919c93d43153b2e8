/*
 * Well-known port types whose lowercase names serve as the keys in port maps.
 */
package com.vallalor.service.discovery;

public enum StandardPort
{
    STATUS("status"),
    PRIMARY("primary"),
    GRPC("grpc");

    final String m_normalized;

    StandardPort(final String normalized)
    {
        m_normalized = normalized;
    }

    public String toString()
    {
        return m_normalized;
    }
}
