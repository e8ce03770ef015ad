/*
 * Pairs an id with a name. Equality and hash use only the id, so two stations with the same id
 * match in sets and maps even when their names differ.
 */
package com.fenverio.circumvesuviana.model

import java.io.Serializable

class Station(var id: Int, var name: String): Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        return this.id == (other as Station).id
    }

    override fun hashCode(): Int {
        return id
    }
}
