package com.dortevik.android.asl.managers.interfaces

/**
 * A manager held by ServiceManager under a string key.
 */
interface IManager {

    /**
     * A persistent manager survives ServiceManager.releaseAll and can't be released by key.
     */
    fun isPersistent(): Boolean = false

    /**
     * Called when ServiceManager drops the manager; frees what it holds.
     */
    fun onCleared()
}
