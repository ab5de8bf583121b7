// Stand-in for the outside awaiting side of a result: kotlinx-coroutines' CompletableDeferred.
package R2

typealias g_2<T> = kotlinx.coroutines.CompletableDeferred<T>
