/* Stand-in for the native library "native-lib" that MakeHeadActivity loads.
 * The face-cartoon work it backs is done by the Java stand-in com.face.cut.v1.Recognize,
 * so this library only has to load. */
