// Stand-in for the image picker library: the source enum, under the name the picker's callers use.
package app.resources.source

typealias PickerSource = app.media.picker.dialog.source.PickerSource
