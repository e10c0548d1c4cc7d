/*
 * Lets an implementer expose the dismiss-listener registry that other code subscribes to.
 */
package com.welnodor.technology.prefs;

public interface ActionParamsInterface
{
	ActionParamsDialog listeners();
}
