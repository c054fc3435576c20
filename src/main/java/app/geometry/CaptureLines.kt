package app.geometry

typealias CaptureLines = Label2
