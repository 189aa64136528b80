// Stand-in for the UMP SDK's ConsentRequestParameters (no parameters are used).
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}
