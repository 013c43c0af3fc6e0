/*
 * Holds a post's uploaded object key and text body for PostContract.
 */
package api

class PostPayload(var objectKey: String, var body: String)
