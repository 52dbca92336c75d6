/*
 * Declares an empty internal class in the video package, with no members.
 */
package mam.reader.ilibrary.video

internal class VideoDetailActExternalSyntheticApiModelOutline0
