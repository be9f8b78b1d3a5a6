package com.melsatec.radio;

/**
 * Marker subtype of ClassNamesProvider with no members of its own.
 */
public interface ClassNamesSource extends ClassNamesProvider
{
}
