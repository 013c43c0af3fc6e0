/*
 * Serializes a post's payload and entity ids to JSON with snake_case keys, so objectKey becomes
 * object_key.
 */
package api

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

class PostContract(var payload: PostPayload, var parentEntityType: Int, var entityType: Int, var parentEntityId: Int, var entityId: Int, var roles: String) {
    override fun toString(): String =
        GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(this)
}
