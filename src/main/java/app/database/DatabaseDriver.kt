package app.database

interface DatabaseDriver
