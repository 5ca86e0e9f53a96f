/*
 * Shows a section as a vertical, pull-to-refresh feed list, with an optional top action bar,
 * inside a centred fixed-width column on large screens. Section feed events come in on the main
 * thread through handleFeedEvent, which loads items into feedAdapter. Downward scrolling advances
 * currentPosition and adDrift, logs usage for ads that came into view and then calls fetchAds. The
 * placer hands ready ads back through tryToPlaceAd, which inserts them into the adapter. Ad
 * requests wait while CCPA or GDPR consent is pending and resume from the consent-ready buses.
 * onCreate must run to wire scrolling, subscriptions and the first load, and onDestroy discards
 * unplaced ads and releases the placer.
 */
package gartavio

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import ads.AdPlacementOptions
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R
import com.flipboard.data.models.ValidSectionLink
import consent.CcpaManager
import app.di.GdprManager
import experiments.FeedExperiments
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionMenu
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.HeaderSpaceDecoration
import flipboard.gui.board.BaseSectionFeedView
import flipboard.gui.board.BrandSafetyTargetingKeys
import flipboard.gui.board.PersonalizationUsage
import flipboard.gui.board.PersonalizeBottomSheet
import flipboard.gui.board.editMagazine
import flipboard.gui.board.inviteContributors
import flipboard.gui.childViewHolders
import flipboard.gui.section.FeedActionContext
import flipboard.gui.section.FeedActionsViewModel
import flipboard.gui.section.HomeFeedAction
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.gui.section.ShareSectionAction
import flipboard.gui.section.SimilarArticleHandler
import flipboard.gui.section.SubsectionPicker
import flipboard.gui.section.openItem
import flipboard.gui.section.unfollowSection
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.model.toValidItem
import flipboard.service.CollectionUtils
import flipboard.service.FLAdManager
import flipboard.service.FeedAdPlacer
import flipboard.service.FlipboardManager
import flipboard.service.PromptManager
import flipboard.service.Section
import flipboard.service.SectionChangedEvent
import flipboard.service.User
import flipboard.service.refreshSection
import flipboard.toolbox.usage.UsageEvent
import rxutil.ObserverAdapter
import subsections.SubsectionsBar
import toolbox.AppStateHelper
import toolbox.PrefUtil
import toolbox.pxToDp
import toolbox.screenHeight
import toolbox.screenWidth
import usage.createUsageEvent
import usage.trackAdPlacement
import util.ActivityUtil
import util.ErrorReporter
import util.SectionActionsHandler
import util.SectionFeedModel
import util.TagLogger
import util.activityOf
import util.bindToView
import util.openFlipCompose
import util.openFlipboardApp
import util.showSnackbar
import java.util.TreeMap
import kotlin.math.max

/**
 * Parameters without val, such as hideActionBar and navFromSection, are read only while the
 * properties below are built. headerHeight is reserved above the first item, shifts the refresh
 * indicator and is taken out of the available height.
 */
class GartaVioView(
    private val activity: FlipboardActivity,
    model: SectionFeedModel,
    section: Section,
    navFrom: String,
    private val showReadMoreOnFlipboardButton: Boolean,
    private val isInHomeCarousel: Boolean,
    private val headerHeight: Int = 0,
    private val onUserSelectedSubsection: ((ValidSectionLink) -> Unit)? = null,
    private val parentSection: Section? = null,
    private val subsections: List<ValidSectionLink>? = null,
    subsectionsBarState: SubsectionsBar.State? = null,
    navFromSection: Section? = null,
    navFromItem: FeedItem? = null,
    hideActionBar: Boolean = false,
    navFromFilter: UsageEvent.Filter? = null
) : BaseSectionFeedView(section, model, navFrom) {

    /**
     * Number of feed items scrolled past since the last placed ad
     */
    private var adDrift = 0
    /**
     * Goes true on the first Cleared event. Until then ItemAdded only shows the refresh spinner,
     * and Finished adds all of section.items at once.
     */
    private var loaded = false
    /**
     * fetchAds sets this when a consent check blocks a request. Either consent-ready subscriber
     * clears it and retries the fetch, so a blocked request is retried only once.
     */
    private var waitingForConsent = false

    /**
     * The activity-scoped delegate is lazy, so the view model is first created when an overflow
     * menu entry uses it.
     */
    private val feedActionsViewModel: FeedActionsViewModel by activity.viewModels()

    /**
     * The placer reads current ad positions through getPlacedAds and returns ready ads through
     * tryToPlaceAd. Both callbacks work on feedAdapter, which is built further down.
     */
    private val adPlacer = FeedAdPlacer(
        activity,
        false,
        options = AdPlacementOptions(),
        placedAdsProvider = ::getPlacedAds,
        onAdReady = ::tryToPlaceAd
    )

    private val feedConfig: NglFeedConfig = section.nglFeedConfig

    private val adViewBinder = AdViewBinder(activity, adPlacer)

    private val maxWidth: Int = screenWidth()

    /**
     * Height left for feed content. Example with a 2000 px screen and a 50 px header: in the
     * carousel, a 100 px top margin and 80 px bottom padding leave 1770. Outside it, a 112 px
     * action bar leaves 1838.
     */
    private val availableHeight: Int = if (isInHomeCarousel) {
        val topMargin = activity.resources.getDimensionPixelSize(R.dimen.home_carousel_top_margin)
        val bottomPadding = activity.resources.getDimensionPixelSize(R.dimen.home_carousel_bottom_padding)
        screenHeight(activity) - topMargin - headerHeight - bottomPadding
    } else {
        val actionBarHeight = activity.resources.getDimensionPixelSize(R.dimen.action_bar_height)
        screenHeight(activity) - actionBarHeight - headerHeight
    }

    override val layoutManager: LinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

    override val itemViewUsageTracker: SectionViewUsageTracker = SectionViewUsageTracker(
        true,
        isInHomeCarousel,
        parentSection,
        navFromSection,
        navFromItem,
        navFromFilter
    )

    /**
     * Provides the RecyclerView, the SwipeRefreshLayout, the floating view coordinator and the
     * header visibility callback. It must exist before contentLayout, recyclerView and
     * swipeRefreshLayout, which read it while they initialize.
     */
    private val recyclerWrapper = ActivePageRecyclerViewWrapper(activity)

    /**
     * Built only outside the home carousel and when not hidden. Elsewhere it is null, and every
     * later actionBar?. call does nothing.
     */
    @SuppressLint("InflateParams")
    private val actionBar: FeedActionBar? = if (!isInHomeCarousel && !hideActionBar) {
        FeedActionBar(activity).apply {
            backButton.setOnClickListener {
                // When the screen was opened from a push notification, back leads into the app
                // through the companion helper instead of just finishing the activity.
                if (model.navFrom == "push_notification") {
                    openFlipboard(this)
                } else {
                    activityOf(this).finish()
                }
            }
            flipboardButton.setOnClickListener {
                openFlipboard(this)
            }
            sectionTitleView.setOnClickListener {
                // With a parent section, the picker gets the parent, its subsections and the
                // selection callback so the user can switch. Without one, it gets only this
                // section.
                if (parentSection != null) {
                    SubsectionPicker(activityOf(this), section, parentSection, subsections, onUserSelectedSubsection).show()
                } else {
                    SubsectionPicker(activityOf(this), section).show()
                }
            }
            shareButton.setOnClickListener {
                // actionsHandler is declared later in the class. The listener reads it only on
                // click, after construction is complete.
                actionsHandler.share("layout_nav_bar")
            }
            flipButton.setOnClickListener {
                actionsHandler.flip("layout_nav_bar")
            }
            flipComposeButton.setOnClickListener {
                createUsageEvent(section.usageInfo, "flip_compose").submit()
                // 23422 is passed as given. A result code of -1, which is Activity.RESULT_OK,
                // forces a refresh of the section.
                openFlipCompose(
                    activityOf(this),
                    section.meta.profileSectionLink,
                    section.remoteId,
                    23422
                ) { _, resultCode, _ ->
                    if (resultCode == -1) {
                        refreshSection(section, false, true)
                    }
                }
            }
            personalizeButton.setOnClickListener {
                // Personalization applies to the parent section when there is one, and the usage
                // callback reports against the same section.
                val targetSection = parentSection ?: section
                PersonalizeBottomSheet.show(
                    activityOf(this),
                    targetSection,
                    UsageEvent.MethodEventData.personalize,
                    "layout_nav_bar"
                ) { personalized: Boolean ->
                    PersonalizationUsage.onPersonalized(activityOf(this), targetSection, "layout_nav_bar", personalized)
                }
            }
            this.navFrom = "layout"
            // Fills the bar from the section. handleFeedEvent calls bind again on MetadataChanged
            // so the bar follows metadata updates.
            bind(section, parentSection, subsections, showReadMoreOnFlipboardButton)
            overflowButton.setOnClickListener { overflowButton ->
                val menu = ActionMenu(activityOf(this), overflowButton)
                menu.addItem(R.string.refresh) {
                    this@GartaVioView.refresh(false)
                }
                // A home feed cannot be added to home, so the entry is left out.
                if (!section.isHomeFeed) {
                    menu.addItem(R.string.add_to_home) {
                        feedActionsViewModel.addToHome(
                            FeedActionContext(activityOf(this), section, "layout"),
                            HomeFeedAction.Request(section)
                        )
                    }
                }
                if (section.isTopic || section.isProfile || section.isStoryboard) {
                    menu.addItem(R.string.share) {
                        feedActionsViewModel.shareSection(
                            FeedActionContext(activityOf(this), section, "layout_nav_bar"),
                            ShareSectionAction.Request(section)
                        )
                    }
                }
                // Ownership is checked once per menu opening. It enables the magazine entries and
                // hides unfollow for the owner.
                val isOwner = section.isOwnedBy(FlipboardManager.instance.user)
                if (section.isMagazine && isOwner) {
                    menu.addItem(R.string.edit_magazine) {
                        // Looks up the user's own magazine with the same remoteId. If none
                        // matches, tapping the entry does nothing.
                        val magazine = FlipboardManager.instance.user.magazines.firstOrNull {
                            it.remoteId == section.remoteId
                        }
                        if (magazine != null) {
                            editMagazine(magazine, activityOf(this), null, "section_item")
                        }
                    }
                    menu.addItem(R.string.invite_contributors) {
                        inviteContributors(activityOf(this), section, UsageEvent.MethodEventData.overflow_menu, "layout")
                    }
                }
                // For the user's own profile, the profile, mute and report entries are all
                // skipped.
                if (!section.isOwnProfile) {
                    if (section.isProfile) {
                        val profileSectionLink = section.meta.profileSectionLink
                        if (profileSectionLink != null) {
                            menu.addItem(R.string.view_profile) {
                                ActivityUtil.openSectionLink(activityOf(this), profileSectionLink)
                            }
                        }
                        if (section.ownerUserId != null) {
                            // The label depends on the current mute state and includes the section
                            // title, e.g. mute becomes unmute once the user is muted.
                            val text = context.getString(
                                if (section.isMuted) R.string.unmute_user_with_name else R.string.mute_user_with_name,
                                section.title
                            )
                            menu.addTextItem(text) {
                                ActivityUtil.toggleUserMute(section, activityOf(this))
                            }
                        }
                    }
                    // The report entry needs both a reportable section and a known owner id.
                    if (section.isReportable) {
                        val userId = section.ownerUserId
                        if (userId != null) {
                            menu.addItem(R.string.report_user) {
                                ActivityUtil.Reports.reportUser(activityOf(this), userId, section.meta.authorUsername, section)
                            }
                        }
                    }
                }
                // Unfollow appears only for sections the user follows but does not own.
                if (!isOwner && FlipboardManager.instance.user.isFollowing(section)) {
                    menu.addItem(R.string.unfollow) {
                        unfollowSection(activityOf(this), section)
                    }
                }
                menu.show()
            }
        }
    } else {
        null
    }

    /**
     * Stacks the action bar, when present, at action-bar height above the recycler wrapper, on the
     * primary theme background.
     */
    private val contentLayout: LinearLayout = LinearLayout(activity).apply {
        setBackgroundColor(
            PrefUtil.getThemeColor(activityOf(this), R.attr.primaryBackground)
        )
        orientation = LinearLayout.VERTICAL
        if (actionBar != null) {
            addView(
                actionBar,
                ViewGroup.LayoutParams.MATCH_PARENT,
                activityOf(this).resources.getDimensionPixelSize(R.dimen.action_bar_height)
            )
            // Fade the section title out while the header scrolls away
            recyclerWrapper.setOnHeaderViewVisibilityChange { offset: Int ->
                val offsetPx = offset.toFloat()
                // Linear fade over the first 50 of header offset. 0 gives alpha 1, 25 gives 0.5
                // and 50 gives 0 while still visible. Anything above 50 hides the title
                // completely.
                if (offsetPx <= 50f) {
                    val sectionTitleView = actionBar.sectionTitleView
                    sectionTitleView.alpha = (50f - offsetPx) / 50f
                    sectionTitleView.visibility = View.VISIBLE
                } else {
                    val sectionTitleView = actionBar.sectionTitleView
                    sectionTitleView.alpha = 0f
                    sectionTitleView.visibility = View.INVISIBLE
                }
            }
        }
        addView(
            recyclerWrapper,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // In the carousel, the same top margin subtracted in availableHeight is applied
                // here, so the two agree.
                topMargin = if (isInHomeCarousel) resources.getDimensionPixelSize(R.dimen.home_carousel_top_margin) else 0
            })
    }

    /**
     * On large screens the content sits in a centred column max_content_width wide over the
     * secondary background. Otherwise the content layout itself is the root.
     */
    private val rootView: View = if (FlipboardManager.instance.isLargeScreen) {
        FrameLayout(activity).apply {
            setBackgroundColor(
                PrefUtil.getThemeColor(activityOf(this), R.attr.secondaryBackground)
            )
            addView(
                contentLayout,
                FrameLayout.LayoutParams(
                    activityOf(this).resources.getDimensionPixelSize(R.dimen.max_content_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
    } else {
        contentLayout
    }

    /**
     * The last visible adapter position already handled by scrolling, or -1 before the first
     * layout and after a Cleared event. It anchors ad requests, ad placement, ad discarding and
     * the brand-safety and neighbour lookups.
     */
    private var currentPosition = -1

    /**
     * Gets the root view through the view getter, which is ready by now. It calls back into
     * notifyMutedSourcesChanged and, through the similar-article handler, into
     * tryInsertSimilarArticle.
     */
    private val actionsHandler = SectionActionsHandler(
        activity,
        parentSection,
        section,
        onUserSelectedSubsection,
        model,
        navFromItem,
        view,
        ::notifyMutedSourcesChanged,
        "layout",
        SimilarArticleHandler(section, ::tryInsertSimilarArticle)
    )

    /**
     * Shares this view's layout manager, ad placer, ad binder and usage tracker, and sizes items
     * from maxWidth and availableHeight.
     */
    private val feedAdapter = GartaVioAdapter(
        activity,
        layoutManager,
        adPlacer,
        section,
        parentSection,
        subsections,
        subsectionsBarState,
        actionsHandler,
        adViewBinder,
        feedConfig,
        isInHomeCarousel,
        maxWidth,
        availableHeight,
        itemViewUsageTracker
    )

    override val recyclerView: RecyclerView = recyclerWrapper.recyclerView.apply {
        layoutManager = this@GartaVioView.layoutManager
        adapter = feedAdapter
        addItemDecoration(HeaderSpaceDecoration(1, headerHeight))
        addItemDecoration(feedAdapter.itemDecoration)
        // Page snapping is used only when the experiment is on. The snap helper treats a child as
        // a page when the adapter marks its view type as a page item.
        if (FeedExperiments.isPageSnappingEnabled()) {
            PageSnapHelper { child: View ->
                GartaVioAdapter.isPageItem(this@GartaVioView.layoutManager.getItemViewType(child))
            }.attachTo(this)
        }
        // Record the initial last visible position once the list has been laid out
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            if (currentPosition == -1) {
                currentPosition = this@GartaVioView.layoutManager.findLastVisibleItemPosition()
            }
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    if (currentPosition == -1) {
                        currentPosition = this@GartaVioView.layoutManager.findLastVisibleItemPosition()
                    }
                }
            })
        }
    }

    private val swipeRefreshLayout: SwipeRefreshLayout = recyclerWrapper.swipeRefreshLayout.apply {
        // Static sections cannot be pulled to refresh. onCreate also skips the initial refresh for
        // them.
        if (section.isStatic) {
            isEnabled = false
        }
        setColorSchemeResources(R.color.refresh_indicator)
        setOnRefreshListener {
            refreshSection(section, false, true)
        }
        // Moves the spinner's start and end down by headerHeight so it appears below the header
        // instead of behind it.
        setProgressViewOffset(
            false,
            headerHeight,
            activityOf(this).resources.getDimensionPixelSize(R.dimen.refresh_indicator_offset) + headerHeight
        )
    }

    override val view: View
        get() = rootView

    /**
     * Converts package items to feed items, builds an item map with the local flag from the
     * section, and hands it to the shared prefetcher. Callers pass the next 5 upcoming items.
     */
    private fun prefetchItems(items: List<FeedPackageItem>) {
        val itemMap: Map<String, FeedItem> = CollectionUtils.buildItemMap(feedItemsOf(items), false, section.isLocal)
        FlipboardManager.instance.itemPrefetcher.prefetch(itemMap)
    }

    /**
     * Position among story, ad and group items only, with other item kinds skipped. Example:
     * [header, story, ad] gives 1. indexOf returns -1 if the item is not in the list.
     */
    private fun getPlacementIndex(packageAdItem: PackageAdItem<*>): Int {
        return feedAdapter.items
            .filter { it is PackageStoryItem || it is PackageAdItem<*> || it is PackageGroupItem }
            .indexOf(packageAdItem)
    }

    private fun getBrandSafetyTargetingKeys(): BrandSafetyTargetingKeys {
        return feedAdapter.getBrandSafetyTargetingKeys(currentPosition)
    }

    private fun getNeighboringUrls(): List<String> {
        return feedAdapter.getNeighboringUrls(currentPosition)
    }

    /**
     * Requires an ad item holding this holder to be in the adapter. first throws
     * NoSuchElementException otherwise.
     */
    private fun findAdItem(adHolder: FLAdManager.AdHolder): PackageAdItem<*> {
        return feedAdapter.items
            .filterIsInstance<PackageAdItem<*>>()
            .first { it.adHolder == adHolder }
    }

    /**
     * Maps raw adapter index to holder for every placed ad, so these indices count all item kinds,
     * unlike getPlacementIndex. TreeMap keeps them in ascending order. Example: ads at 3 and 9
     * give {3, 9}.
     */
    private fun getPlacedAds(): TreeMap<Int, FLAdManager.AdHolder> {
        val placedAds = TreeMap<Int, FLAdManager.AdHolder>()
        feedAdapter.items.forEachIndexed { index, item ->
            val adHolder = (item as? PackageAdItem<*>)?.adHolder
            if (adHolder != null) {
                placedAds[index] = adHolder
            }
        }
        return placedAds
    }

    /**
     * Loading events are ignored. Each other event kind updates the adapter, the refresh spinner,
     * the action bar or prompts.
     */
    private fun handleFeedEvent(event: Section.FeedEvent) {
        if (event !is Section.FeedEvent.Loading) {
            if (event is Section.FeedEvent.Cleared) {
                loaded = true
                // A full reset discards ads after the old currentPosition before it is set back to
                // -1; reversing the order would discard from -1 instead. Position, drift,
                // coordinator and placer then start over with the empty list.
                if (!event.keepExisting) {
                    feedAdapter.clear()
                    adPlacer.discardAdsAfter(currentPosition)
                    currentPosition = -1
                    adDrift = 0
                    recyclerWrapper.floatingViewCoordinator.reset()
                    adPlacer.reset()
                }
            } else if (event is Section.FeedEvent.MetadataChanged) {
                if (section.isMagazine) {
                    section.refreshMetadata()
                }
                actionBar?.bind(section, parentSection, subsections, showReadMoreOnFlipboardButton)
            } else if (event is Section.FeedEvent.ItemAdded) {
                // After loading, each valid item is appended as it arrives. Before loading, only
                // the spinner shows, and the items are taken from section.items at Finished. Items
                // that toValidItem rejects are dropped in both paths.
                if (loaded) {
                    val validItem = event.item.toValidItem()
                    if (validItem != null) {
                        feedAdapter.addItem(validItem)
                    }
                } else {
                    swipeRefreshLayout.isRefreshing = true
                }
            } else if (event is Section.FeedEvent.Finished) {
                swipeRefreshLayout.isRefreshing = false
                if (!loaded) {
                    for (item in section.items) {
                        val validItem = item.toValidItem()
                        if (validItem != null) {
                            feedAdapter.addItem(validItem)
                        }
                    }
                }
                // The first item is checked for the preselected flag. model.preselectedItemOpened
                // ensures it is opened at most once per model, even when several Finished events
                // arrive.
                val firstItem = section.items.firstOrNull()?.toValidItem()
                // Open a preselected first item directly, once per model
                if (firstItem != null && firstItem.legacyItem.preselected && !model.preselectedItemOpened) {
                    model.preselectedItemOpened = true
                    openItem(
                        firstItem,
                        section,
                        0,
                        activity = activity,
                        isPreselected = true,
                        sourceView = null,
                        navFrom = model.navFrom
                    )
                    // Suppresses the transition animation for the item being opened. A section
                    // holding only that single item then closes itself, leaving just the item on
                    // screen.
                    activity.overridePendingTransition(0, 0)
                    if (section.items.size == 1 && section.isSingleItemSection) {
                        activity.finish()
                    }
                }
                if (section.isEndOfFeed) {
                    feedAdapter.showEndOfFeed()
                }
                // Visible-item usage is recorded only while this view is active. Prefetching of
                // the next 5 items runs either way.
                if (isActive) {
                    updateUsageTracker(feedAdapter.getItemsOnScreen())
                }
                prefetchItems(feedAdapter.getUpcomingItems(5))
            } else if (event is Section.FeedEvent.Failed) {
                swipeRefreshLayout.isRefreshing = false
            } else if (event is Section.FeedEvent.Prompt) {
                PromptManager.show(section.feedType, section.remoteId, event.prompt, isInHomeCarousel)
            }
        }
    }

    /**
     * Does nothing when the model has no usage tracker for this section.
     */
    private fun updateUsageTracker(items: List<FeedPackageItem>) {
        model.usageTrackers[section]?.trackVisibleItems(items, section, model.navFrom)
    }

    private fun notifyMutedSourcesChanged() {
        feedAdapter.refreshMutedSources()
    }

    /**
     * Inserts a similar article [item] right after the last visible position
     */
    private fun tryInsertSimilarArticle(item: FeedItem) {
        // A similar article without a valid form is ignored. Example: last visible position 4
        // inserts the article at 5, directly below what the user sees.
        val validItem = item.toValidItem()
        if (validItem != null) {
            // A last visible position of -1 gives position 0, which is skipped, so a similar article is never
            // inserted at the very top.
            val position: Int = layoutManager.findLastVisibleItemPosition() + 1
            if (position > 0) {
                log.info("Inserting item at $position.")
                feedAdapter.insertItem(validItem, position)
            }
        }
    }

    /**
     * Does nothing until the recycler has a non-zero size. Height excludes the adapter's header
     * offset before conversion to dp, e.g. 1800 px with a 200 px offset sends 1600 px converted.
     * The request carries currentPosition, adDrift and orientation, plus callbacks for neighbour
     * URLs and brand-safety keys.
     */
    private fun fetchAds() {
        val width = recyclerView.width
        val height = recyclerView.height
        if (width > 0 && height > 0) {
            // CCPA is checked before GDPR. Either pending check marks the view as waiting and
            // returns without fetching.
            if (CcpaManager.isConsentPending()) {
                val adLog = FLAdManager.log
                if (adLog.isEnabled) {
                    // A logger that is the main one logs under the app tag alone. Any other logger
                    // appends its name to the tag. The same rule is used for every debug line
                    // here.
                    Log.d(
                        if (adLog === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + adLog.name,
                        "[" + section.title + "] Waiting for CCPA Consent to fetch ads"
                    )
                }
                waitingForConsent = true
                return
            }
            if (GdprManager.isConsentPending()) {
                val adLog = FLAdManager.log
                if (adLog.isEnabled) {
                    Log.d(
                        if (adLog === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + adLog.name,
                        "[" + section.title + "] Waiting for GDPR Consent to fetch ads"
                    )
                }
                waitingForConsent = true
                return
            }
            adPlacer.fetchAd(
                section,
                section.remoteId,
                pxToDp(width, activity),
                pxToDp(height - feedAdapter.headerOffset, activity),
                currentPosition,
                adDrift,
                activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                recyclerWrapper.floatingViewCoordinator,
                ::getNeighboringUrls,
                ::getBrandSafetyTargetingKeys
            )
        }
    }

    /**
     * The adapter places the ad relative to currentPosition. The placer hears about it through
     * onAdPlaced, which runs only from the adapter's callback.
     */
    private fun tryToPlaceAd(adHolder: FLAdManager.AdHolder) {
        feedAdapter.placeAd(adHolder, pageContainer, currentPosition, recyclerWrapper.floatingViewCoordinator) {
            adPlacer.onAdPlaced(adHolder, section, recyclerWrapper.floatingViewCoordinator)
        }
    }

    /**
     * Same visible-item usage as updateUsageTracker, taken from the items now on screen.
     */
    override fun updateVisibleItems() {
        model.usageTrackers[section]?.trackVisibleItems(feedAdapter.getItemsOnScreen(), section, model.navFrom)
    }

    override fun onBecameActive() {
        super.onBecameActive()
        updateUsageTracker(feedAdapter.getItemsOnScreen())
        prefetchItems(feedAdapter.getUpcomingItems(5))
    }

    override fun getVisibleItems(): List<FeedItem> {
        return feedItemsOf(feedAdapter.getItemsOnScreen())
    }

    /**
     * The similar-article handler is switched on and off together with this view.
     */
    override fun onActiveChanged(active: Boolean, fromUser: Boolean) {
        super.onActiveChanged(active, fromUser)
        actionsHandler.similarArticleHandler?.setActive(active)
    }

    /**
     * Sets up the wrapper first, then the scroll listener, then the event subscriptions. The first
     * load runs last, so its events reach handlers that are already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerWrapper.setup()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE. When scrolling settles on an active view,
                // upcoming items are prefetched and the current item's id is saved as the restore
                // point.
                if (newState == 0 && isActive) {
                    prefetchItems(feedAdapter.getUpcomingItems(5))
                    val currentItem = feedAdapter.currentItem
                    model.savedScrollPositions[section] = currentItem?.id
                    if (currentItem != null) {
                        if (log.isEnabled) {
                            Log.d(
                                if (log === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + log.name,
                                "[" + section.title + "] save position at item: " + currentItem.id + " - " + currentItem.legacyItem.title
                            )
                        }
                        // Each auto-play view holder on screen is told that scrolling stopped.
                        for (viewHolder in childViewHolders(recyclerView)) {
                            if (viewHolder is AutoPlayViewHolder) {
                                viewHolder.onScrollStopped()
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls that reveal new positions advance the state, so
                // currentPosition only grows until a Cleared reset.
                if (dy > 0) {
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    if (lastVisiblePosition > currentPosition) {
                        // Ads between the old and new last visible positions now count as seen.
                        // Each is marked as seen on the tracker; a no-ad placeholder also gets a
                        // SKIPPED impression. Each ad is then stamped with placement index and
                        // section id and logged as a placement.
                        val adsInRange = adPlacer.getAdsInRange(currentPosition, false, lastVisiblePosition, true)
                        for (adHolder in adsInRange.values) {
                            val ad = adHolder.ad
                            model.usageTrackers[section]?.onAdSeen()
                            if (ad.ad_type == "no-ad") {
                                adPlacer.trackImpression(
                                    adHolder.ad,
                                    adHolder.ad.impression_tracking_urls,
                                    FLAdManager.ImpressionType.SKIPPED
                                )
                            }
                            val adItem = findAdItem(adHolder)
                            val placementIndex = getPlacementIndex(adItem)
                            val drift = adItem.drift
                            ad.placementIndex = placementIndex
                            ad.sectionId = section.remoteId
                            trackAdPlacement(section, placementIndex, adHolder.ad.position - 1, drift, adHolder.ad)
                            if (log.isEnabled) {
                                Log.d(
                                    if (log === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + log.name,
                                    "Ad placement usage event: Ad " + (ad.position - 1) + " at index " + placementIndex +
                                        ", minPagesBeforeShown: " + ad.min_items_before_shown + ", drift: " + drift
                                )
                            }
                        }
                        // Any ad in range resets the drift to 0, and only items after the last
                        // such ad are counted again.
                        val lastAdIndex = adsInRange.keys.lastOrNull() ?: -1
                        if (lastAdIndex > -1) {
                            adDrift = 0
                        }
                        // Counts only items after both the last ad in range and the previous
                        // position. Example: currentPosition 3, lastVisiblePosition 7 and no ads
                        // gives items 4..7; an ad at 6 gives just item 7, an ad at 7 none. coerceAtMost
                        // keeps the start from passing the end, so subList never gets from > to.
                        val newlyVisibleItems = feedAdapter.items.subList(
                            (max(lastAdIndex, currentPosition) + 1).coerceAtMost(lastVisiblePosition + 1),
                            lastVisiblePosition + 1
                        )
                        // Drift grows by countPlacementItems over the newly visible items.
                        // currentPosition is advanced before fetchAds, so the request uses the new
                        // anchor and drift.
                        adDrift += countPlacementItems(newlyVisibleItems)
                        currentPosition = lastVisiblePosition
                        fetchAds()
                    }
                }
            }
        })

        // When the app comes back to the foreground, drop ads that were not placed yet
        val appStateEvents = AppStateHelper.events
            .filter { it is AppStateHelper.State.Foreground }
            .doOnNext {
                // Pending usage is flushed before unplaced ads are discarded. The adapter then
                // removes the same indices so it stays in step with the placer.
                val tracker = model.usageTrackers[section]
                if (tracker != null && tracker.hasPendingItems()) {
                    model.usageTrackers[section]?.flush(section, sectionUsageContext)
                }
                val removedAdIndices = adPlacer.discardAdsAfter(currentPosition)
                feedAdapter.removeAdItems(removedAdIndices)
            }
        subscriptions.add(bindToView(appStateEvents, recyclerView).subscribe())

        // Mute and unmute events from the user's change bus are passed to the adapter on the main
        // thread.
        val userEvents = PrefUtil.observeOnMain(FlipboardManager.instance.user.changeBus.events())
            .doOnNext { event ->
                if (event is User.ItemMutedEvent) {
                    feedAdapter.onItemMuted(event.target, event.source)
                } else if (event is User.ItemUnmutedEvent) {
                    feedAdapter.onItemUnmuted(event.target)
                }
            }
        subscriptions.add(bindToView(userEvents, view).subscribeWith(ObserverAdapter()))

        val sectionChangedEvents = User.eventBus.events()
            .filter { it is SectionChangedEvent }
            .map { it as SectionChangedEvent }
        // The action bar is refreshed only when the changed section is the one it shows, which is
        // the parent when there is one.
        val sectionUpdates = PrefUtil.observeOnMain(sectionChangedEvents)
            .doOnNext { event ->
                val targetSection = parentSection ?: section
                if (targetSection.remoteId == event.section.remoteId) {
                    actionBar?.update(targetSection)
                }
            }
        subscriptions.add(bindToView(sectionUpdates, view).subscribeWith(ObserverAdapter()))

        val feedEvents = PrefUtil.observeOnMain(section.itemEventBus.events())
            .doOnNext { event ->
                if (event is Section.FeedEvent.Cleared) {
                    model.savedScrollPositions.remove(section)
                }
                handleFeedEvent(event)
            }
            .doOnError { e ->
                swipeRefreshLayout.isRefreshing = false
                showSnackbar(view, activity, R.string.loading_error, -1)
                ErrorReporter.report(e, "Error occurred during NGL feed processing")
            }
        subscriptions.add(bindToView(feedEvents, view).subscribeWith(ObserverAdapter()))

        // With no saved position on a non-static section, a refresh runs and the spinner shows
        // only if a fetch actually started. Otherwise the existing items are replayed through
        // handleFeedEvent.
        val savedItemId = model.savedScrollPositions[section]
        if (savedItemId == null && !section.isStatic) {
            val isFetching = refreshSection(section, false, true)
            swipeRefreshLayout.isRefreshing = isFetching
        } else {
            if (log.isEnabled) {
                Log.d(
                    if (log === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + log.name,
                    "[" + section.title + "] try restore position at item: " + savedItemId
                )
            }
            val existingItems = PrefUtil.observeOnMain(section.getExistingItems())
                .doOnNext { event ->
                    handleFeedEvent(event)
                    // Once the replay finishes, the list scrolls to the saved item's adapter
                    // index.
                    if (savedItemId != null && event is Section.FeedEvent.Finished) {
                        val index = feedAdapter.indexOfItem(savedItemId)
                        if (log.isEnabled) {
                            Log.d(
                                if (log === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + log.name,
                                "[" + section.title + "] item found; restoring position to: " + savedItemId
                            )
                        }
                        recyclerView.scrollToPosition(index)
                    }
                }
            subscriptions.add(bindToView(existingItems, view).subscribeWith(ObserverAdapter()))
        }

        // The consent-ready streams are subscribed on an IO thread and observed on the main
        // thread. They fetch ads only if an earlier fetch was blocked, and errors are reported
        // without ending anything else.
        subscriptions.add(
            PrefUtil.subscribeOnIoObserveOnMain(CcpaManager.consentReadyBus.events())
                .doOnNext {
                    if (waitingForConsent) {
                        val adLog = FLAdManager.log
                        if (adLog.isEnabled) {
                            Log.d(
                                if (adLog === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + adLog.name,
                                "[" + section.title + "] consent ready is called, fetch an Ad"
                            )
                        }
                        waitingForConsent = false
                        fetchAds()
                    }
                }
                .doOnError { throwable -> ErrorReporter.report(throwable, null) }
                .subscribe()
        )
        subscriptions.add(
            PrefUtil.subscribeOnIoObserveOnMain(GdprManager.consentReadyBus.events())
                .doOnNext {
                    if (waitingForConsent) {
                        val adLog = FLAdManager.log
                        if (adLog.isEnabled) {
                            Log.d(
                                if (adLog === TagLogger.main) TagLogger.appTag else TagLogger.appTag + ": " + adLog.name,
                                "[" + section.title + "] GDPR consent ready is called, fetch an Ad"
                            )
                        }
                        waitingForConsent = false
                        fetchAds()
                    }
                }
                .doOnError { throwable -> ErrorReporter.report(throwable, null) }
                .subscribe()
        )
    }

    override fun onDestroy() {
        // Unplaced ads after currentPosition are discarded before the placer is released, and both
        // happen before the base class tears down.
        adPlacer.discardAdsAfter(currentPosition)
        adPlacer.release()
        super.onDestroy()
    }

    /**
     * Callbacks for ad clicks, impressions with the shown view, hidden ads and dismissed ads.
     */
    interface AdEventListener {
        fun onAdClicked(ad: Ad)

        fun onAdImpression(ad: Ad, view: View)

        fun onAdHidden(ad: Ad)

        fun onAdDismissed(ad: Ad)
    }

    companion object {
        /**
         * Logger for scroll-position and placement debug lines. Consent and ad-fetch lines use
         * FLAdManager.log instead.
         */
        private val log = TagLogger.create("curated package")

        /**
         * On the briefing-plus path, it launches the app with the given labels, plays the back
         * animation and finishes the current activity. Otherwise it starts the home activity from
         * a home intent.
         */
        private fun openFlipboard(actionBar: FeedActionBar) {
            if (FlipboardManager.instance.isBriefingPlus) {
                val context = actionBar.context
                openFlipboardApp(context, "single_item_back", "briefing_plus_read_more_on_flipboard")
                activityOf(actionBar).overridePendingTransition(R.anim.back_enter, R.anim.back_exit)
                activityOf(actionBar).finish()
            } else {
                val intent = activityOf(actionBar).createHomeIntent("single_item_back")
                activityOf(actionBar).startHomeActivity(intent)
            }
        }
    }
}
