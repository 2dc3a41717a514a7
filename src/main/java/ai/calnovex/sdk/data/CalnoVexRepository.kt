package ai.calnovex.sdk.data

/** The CalnoVex account that the survey screen is opened for. */
class CalnoVexRepository(val token: String, val uid: String)
