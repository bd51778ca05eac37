/*
 * A single shared ApiClient instance that adds no members.
 */
package app.upload

import app.network.ApiClient

object ApiEndpoint : ApiClient()
