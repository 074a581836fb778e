/*
 * Stand-in for the native library "GamePlaza" that the activities load, which is not part of this
 * project. It is empty: no Java method is bound to it.
 */
