/*
 * Publishes the Firebase app instance id together with the user's attribution ids and advertiser
 * id. It waits on core.attributeUser() and advertiserIdInfo through get(), and then passes the
 * promise on to sendFirebaseAppInstanceId. Any throwable raised up to and during that call is
 * logged and rejects the promise.
 */
package io.belriza

internal class PublishFirebaseInstanceIdTask(
    private val core: SdkCore,
    private val firebaseAppInstanceId: String
) : Task2<kotlin.Unit> {
    override fun execute(promise: Promise<kotlin.Unit>) {
        // The same fields builder is attached to both the info and the error log entries, so each
        // carries the instance id.
        val loggerFieldsBuilder = DefaultLoggerFieldsBuilder()
            .with("firebaseAppInstanceId", firebaseAppInstanceId)

        try {
            val attribution = core.attributeUser().get()
            val userId = attribution.userId.toString()
            val installId = attribution.installId.toString()
            val advertiserId = core.advertiserIdInfo.get().advertiserId
            // FirebaseInstanceIdData receives the userId string built above, not the raw
            // attribution value.
            val data = FirebaseInstanceIdData(userId, firebaseAppInstanceId)

            core.logger.info("Publishing new Firebase app instance id", loggerFieldsBuilder)
            core.attributionPublisher.sendFirebaseAppInstanceId(
                core.context,
                core.logger,
                data,
                advertiserId,
                userId,
                installId,
                promise
            )
        } catch (throwable: Throwable) {
            core.logger.error("Failed to publish new Firebase app instance id", throwable, loggerFieldsBuilder)
            promise.reject(throwable)
        }
    }
}
