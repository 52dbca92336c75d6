// Stand-in for com.zalvivio.zip4j, a repackaged copy of zip4j that can't be had here: the served
// zip4j (net.lingala.zip4j) under the repackaged name.
package com.zalvivio.zip4j.model.enums

typealias CompressionLevel = net.lingala.zip4j.model.enums.CompressionLevel
