/*
 * Marker interface for the bookmark controller; it declares no members.
 */
package app.furniture.bookmarks

interface ProductBookmarkApi
