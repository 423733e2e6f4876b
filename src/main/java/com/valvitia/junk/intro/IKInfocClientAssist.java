package com.valvitia.junk.intro;

/**
 * The host's report client, handed to the engine at start-up.
 */
public interface IKInfocClientAssist {
}
