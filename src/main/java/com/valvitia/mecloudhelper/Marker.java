/*
 * Package-private empty class declaring no fields or methods.
 */
package com.valvitia.mecloudhelper;

class Marker {
}
