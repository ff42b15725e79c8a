/*
 * Shows a fullscreen ad in a separate activity. It checks that ads are enabled, picks a player and
 * an ad from the repository's active segments, and wraps them in a PlayerAdSegment. It then picks
 * a monetization action according to whether the ad carries an in-app purchase or a target app.
 * The segment, action and collaborators are bundled into an AdActivityCommunication and
 * registered. Only the communication's id reaches AdActivity, through the Intent extras. Flow
 * params are saved if selection throws ShowError and cleared once the impression has been
 * reported.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.view.Window
import io.tormera.sdk.open.ads.AdActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers

internal class AdShowManager(
  private val breathMonitor: BreathMonitor,
  private val repository: AdRepository,
  private val storage: LocalStorage,
  private val rewardsManager: RewardsManager,
  private val fullscreenVideoAdPicker: AdSelector,
  private val appSheetDisplayController: AdScreenRenderer,
  private val configProvider: ConfigReader,
  private val mediationOverrideCache: SessionStorage,
  private val assetCacheCleaner: ItemDao,
  private val imageLoader: ImageRepository,
  private val appStore: AdShowLauncher,
  private val inAppPurchaseManager: InAppPurchaseManager,
  private val logger: Logger
) {
  suspend fun showAd(
    activity: Activity,
    adType: AdType,
    listener: ShowListener,
    adFlowParams: AdFlowParams,
    metaParams: Map<String, Any>
  ) {
    AdShowValidator.checkAdsEnabled(configProvider, breathMonitor)
    val playerAdSegments = repository.getSegments().getActiveSegments()
    val player = fullscreenVideoAdPicker.selectAdPlayer(playerAdSegments, adFlowParams)

    // On ShowError the flow params are written to session storage before the error is rethrown. On
    // success they are cleared further down, right after the impression callback.
    val selectedPlayerAd = try {
      AdShowValidator.selectAd(playerAdSegments, player, adFlowParams)
    } catch (e: ShowError) {
      mediationOverrideCache.saveFlowParams(adFlowParams)
      throw e
    }

    // The capabilities may be absent, so the segment's control state can be null.
    val availabilityInfo = mediationOverrideCache.loadCapabilities(adFlowParams)
    val controlState = availabilityInfo?.segmentControlState
    // A fresh id per showing. It is the value handed to listener.onShowImpression.
    val adId = UuidGenerator.instance.generateUuid().toString()
    val playerAdSegment = PlayerAdSegment(
      type = adType,
      objectId = adId,
      advertising = selectedPlayerAd.ad,
      player = selectedPlayerAd.player!!,
      adFlowSource = adFlowParams,
      state = controlState,
      extras = metaParams
    )
    listener.onShowImpression(playerAdSegment.objectId)

    mediationOverrideCache.clearFlowParams(adFlowParams)

    // In-app purchase is tested first, so an ad with both inAppPurchase and targetApp gets
    // InAppPurchaseAction. An ad with neither throws IllegalStateException after the impression
    // was already reported and the flow params cleared.
    val actionHandler: MonetizationAction = when {
      selectedPlayerAd.ad.inAppPurchase != null -> {
        InAppPurchaseAction(
          Logger(ClassNameUtil.getSimpleClassName(InAppPurchaseAction::class.java)),
          repository,
          playerAdSegment,
          inAppPurchaseManager,
          Dispatchers.IO
        )
      }

      selectedPlayerAd.ad.targetApp != null -> {
        AppStoreAction(
          Logger(ClassNameUtil.getSimpleClassName(AppStoreAction::class.java)),
          repository,
          playerAdSegment,
          appStore,
          Dispatchers.Main
        )
      }

      else -> {
        error("Advertising missing monetization action info")
      }
    }
    val communication = AdActivityCommunication(
      ad = playerAdSegment,
      listener = listener,
      repository,
      storage,
      cacheCleaner = assetCacheCleaner,
      appSheetDisplayController = appSheetDisplayController,
      onlineMonetizationManager = actionHandler,
      monitor = breathMonitor,
      configProvider = configProvider,
      rewardsManager = rewardsManager,
      imageLoader = imageLoader,
      UUID.randomUUID().toString()
    )
    // The activity is given only communication.id in the intent, so the communication is
    // registered before the activity is started.
    AdCommunicationRegistry.addCommunication(communication)

    val intent = Intent(activity, AdActivity::class.java)

    // Stays null below Android R, or when no Activity is found in the wrapper chain. In that case
    // the extra is put as a null Int.
    var cutoutMode: Int? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Unwrap the context until the hosting activity's window is found
      var context: Context = activity
      var window: Window? = null

      // Walks baseContext links until it reaches an Activity, or a context that is not a
      // ContextWrapper.
      while (true) {
        if (context is Activity) {
          window = context.window
          break
        } else if (context is ContextWrapper) {
          context = context.baseContext
        } else {
          break
        }
      }

      window?.attributes?.let {
        cutoutMode = it.layoutInDisplayCutoutMode
      }
    }

    intent.putExtra("pAOKCM", cutoutMode)
    with(OrientationLockActivity) { intent.putOrientationExtra(activity) }
    intent.putExtra("AD_ACTIVITY_ID_INTENT_KEY", communication.id)
    activity.startActivity(intent)
  }
}
