package com.yandex.div.core.annotations;

/** Stand-in for DivKit's PublicApi marker annotation (DivKit isn't used here); marks public API only. */
public @interface PublicApi {
}
