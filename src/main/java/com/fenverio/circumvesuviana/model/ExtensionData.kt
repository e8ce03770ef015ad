package com.fenverio.circumvesuviana.model

import java.io.Serializable

/**
 * Questa classe è solo un segnaposto
 */
class ExtensionData: Serializable
