package app.database

interface DatabaseApp
