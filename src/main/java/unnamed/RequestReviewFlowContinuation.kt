package unnamed

suspend fun requestReviewFlow() {

    // Skips if review info is cached or a request is already running.
    if (ReviewManager.reviewInfo != null) return
    if (ReviewManager.inProgress) return

    ReviewManager.requestReviewInfo(ReviewManager.instance)
}
