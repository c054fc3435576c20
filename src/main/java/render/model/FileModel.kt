package render.model

/** The file-based 3D model, under the name this package's callers use. */
typealias FileModel<T> = app.model.FileModel<T>
