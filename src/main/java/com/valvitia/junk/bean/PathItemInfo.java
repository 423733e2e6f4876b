package com.valvitia.junk.bean;

/**
 * A path item of a junk signature, listed per signature by IJunkUtils.getAllJunkAdv2StdSign.
 */
public class PathItemInfo {
}
