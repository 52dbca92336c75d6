package mam.reader.ilibrary.interfaces

/**
 * What a list row tells its screen when tapped: the row's [position] and which action ([type]).
 */
interface OnClickListener {
    fun onClick(position: Int, type: Int)
}
