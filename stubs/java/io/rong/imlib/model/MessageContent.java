// Stand-in for the IM client SDK (its cloud service can't be had): body of a message
package io.rong.imlib.model;

/**
 * Declares no encode method, unlike the SDK's abstract class.
 */
public abstract class MessageContent {
}
