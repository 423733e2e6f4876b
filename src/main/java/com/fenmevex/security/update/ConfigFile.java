package com.fenmevex.security.update;

/**
 * The INI reader under the name ConfigStore uses; see ConfigData.
 */
public class ConfigFile extends ConfigData {
}
