package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

/**
 * The first header and item types are 3 and 4, and the second pair are 6 and 7, so each header is
 * one less than its items.
 */
internal const val FIRST_HEADER = 3
internal const val FIRST_ITEMS = 4
internal const val SECOND_HEADER = 6
internal const val SECOND_ITEMS = 7
