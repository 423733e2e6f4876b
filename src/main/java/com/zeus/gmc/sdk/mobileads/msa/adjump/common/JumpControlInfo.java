package com.zeus.gmc.sdk.mobileads.msa.adjump.common;

/**
 * How an ad click jumps to its landing page (no setting is read by the redirect resolver yet).
 */
public class JumpControlInfo {
}
