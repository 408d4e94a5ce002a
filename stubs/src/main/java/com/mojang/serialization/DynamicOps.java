// Stand-in for Mojang's DataFixerUpper: a data format that codecs read and write (T is its value
// type). Only its type is used here: the host's codecs take it as a parameter.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
