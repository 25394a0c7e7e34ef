// Stand-in for Flutter's MessageCodec: the type of a channel's messages; the messenger passes them unencoded.
package io.flutter.plugin.common;

/**
 * Empty here; Flutter's MessageCodec declares encodeMessage and decodeMessage.
 */
public interface MessageCodec<T> {
}
