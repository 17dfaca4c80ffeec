/*
 * Categories that kindOf derives from file extensions to choose row icons.
 */
package com.renronor.app.ui.main

enum class FileKind { DOC, IMAGE, LOG, BIN, OTHER }
