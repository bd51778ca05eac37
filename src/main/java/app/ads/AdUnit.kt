package app.ads

/**
 * The app's AdMob ad slots, each with its ad unit id. The ids are placeholders: the real ones are not in the sources.
 */
sealed class AdUnit(val id: String) {
    /**
     * The class is sealed, so a when over AdUnit must cover every slot, and adding a slot flags
     * each such when.
     */
    object SplashAd : AdUnit("ca-app-pub-0000000000000000/0000000001")
    object ExitAd : AdUnit("ca-app-pub-0000000000000000/0000000002")
    object RewardAd : AdUnit("ca-app-pub-0000000000000000/0000000003")
    object ResultAd : AdUnit("ca-app-pub-0000000000000000/0000000004")
    object ListAd : AdUnit("ca-app-pub-0000000000000000/0000000005")
    object DialogAd : AdUnit("ca-app-pub-0000000000000000/0000000006")
    object HomeAd : AdUnit("ca-app-pub-0000000000000000/0000000007")
    object InlineAd : AdUnit("ca-app-pub-0000000000000000/0000000008")
}
