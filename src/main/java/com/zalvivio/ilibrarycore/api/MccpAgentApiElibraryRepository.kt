package com.zalvivio.ilibrarycore.api

/**
 * The MCCP agent API's repository. AppModule builds it on the agent URL; no screen calls it yet, so
 * it holds only that address.
 */
class MccpAgentApiElibraryRepository(val baseUrl: String)
