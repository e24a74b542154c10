/*
 * Base controller for one rush event. It tracks the download progress of each resource type, holds
 * the event model and the player's save state, and delays saves and total-value reports.
 * onControllerCreated builds the resource provider, and onDataLoaded sets the model and id.
 * requestDownload, run on the render thread, loads user state through RushClient or hands other
 * types to the resource provider, and injectSaveState installs the result. tick must be called
 * every frame; it does nothing until onControllerInitialized, then writes a pending save after 3
 * seconds and sends a pending total value after 5 seconds.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.zombieoutpost.events.rush.RushStartedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.rush.resources.ARushResourceProvider;

public abstract class ARushController<T extends ARushModel, S extends IRushSaveState, R extends ARushResourceProvider<T>> implements IRushController<T, S>, Disposable {

    /**
     * Seconds between the first reportSaveStateChanged and the write that tick performs.
     */
    private static final float SAVE_GRACEFUL_PERIOD = 3.0f;
    private String id;
    protected String bucketId;
    private boolean assetsLoaded;
    boolean controllerInitialized = false;
    private RushEventEnterStateCallbacks callbacks;
    /**
     * Holds one entry per RushResourceDownloadType, filled by the constructor and never removed,
     * so lookups for a listed type find an entry.
     */
    private ObjectMap<RushResourceDownloadType, RushLoadingStateProgress> loadingStateProgresses = new ObjectMap<>();
    /**
     * Counts the downloads started through addRushLoadingState and is the divisor in
     * getDownloadStateAlpha.
     */
    private float downloadStateMax;
    /**
     * Seconds left until the delayed save; -1 means no save is pending.
     */
    private float saveTimer = -1f;
    /**
     * Counts consecutive failed writes in writeStatePersistently and is reset to 0 on success.
     */
    private int writeTries = 0;
    private boolean totalValueSendPending = false;
    private float totalValueReportTimer = 0f;
    private BigNumber totalValueCache = new BigNumber();
    protected boolean isEntered;
    /**
     * Set once a freshly created save state has been persisted; onControllerInitialized consumes
     * it to fire onEventStart.
     */
    private boolean eventJustStarted;
    private final ARushNotificationHelper notificationHelper;
    /**
     * Gates flushSaveStateNow, so nothing is written before a save state has been installed or
     * first persisted.
     */
    protected boolean saveStateInitialized;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getBucketId() {
        return bucketId;
    }

    protected S saveState;
    protected T model;

    protected R resourceProvider;

    public ARushController() {
        // createNotificationHelper is abstract and runs inside this constructor, so a subclass's
        // own field initializers have not yet run when it is called.
        this.notificationHelper = createNotificationHelper();
        putDefaultLoadingStates();
    }

    public boolean isControllerInitialized() {
        return controllerInitialized;
    }


    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    /**
     * Creates empty state model for this controller
     * @return empty state model
     */
    protected abstract S createEmptyStateModel();

    public S getSaveState() {
        return saveState;
    }

    protected abstract R createResourceInstance();

    public R getResourceProvider() {
        return resourceProvider;
    }

    /**
     * Resets every type to NOT_STARTED at 0 progress and clears the started-download count.
     */
    protected void putDefaultLoadingStates() {
        for (RushResourceDownloadType type : RushResourceDownloadType.values()) {
            loadingStateProgresses.put(type, new RushLoadingStateProgress(RushLoadingStateProgressType.NOT_STARTED, 0F));
        }
        downloadStateMax = 0;
    }

    protected RushLoadingStateProgress getProgressForStateType(RushResourceDownloadType resourceDownloadType) {
        return loadingStateProgresses.get(resourceDownloadType);
    }

    /**
     * Marks the type DOWNLOADING with a total of -1, meaning unknown size, and counts it in the
     * divisor; calling it twice for one type counts it twice.
     */
    public void addRushLoadingState(RushResourceDownloadType type) {
        updateRushLoadingState(type, RushLoadingStateProgressType.DOWNLOADING, 0, -1);
        downloadStateMax++;
    }

    public void completeRushLoadingDownload(RushResourceDownloadType type, RushLoadingStateProgressType completeType) {
        final RushLoadingStateProgress objectMap = loadingStateProgresses.get(type);
        objectMap.setComplete();
        objectMap.setType(completeType);
    }

    /**
     * Progress is downloaded over total, e.g. 512 of 2048 bytes gives 0.25; a total of 0 would
     * divide by zero, so progress is forced back to 0.
     */
    public void updateRushLoadingState(RushResourceDownloadType type, RushLoadingStateProgressType progressType, int bytesDownloaded, int totalDownloadSize) {
        final RushLoadingStateProgress progress = loadingStateProgresses.get(type);
        progress.setProgress((float) bytesDownloaded / totalDownloadSize);
        if(totalDownloadSize == 0){
            progress.setProgress(0f);
        }

        progress.setDownloadProgress(bytesDownloaded, totalDownloadSize);
        progress.setType(progressType);

        // Listeners are told only after bindCallback has supplied them, and each update sends the
        // rebuilt message and overall fraction.
        if (callbacks != null) {

            final CharSequence downloadStateMessage = getDownloadStateMessage();
            final float totalDownloadProgress = getTotalDownloadProgress();

            callbacks.onRushLoadingStatesUpdated(downloadStateMessage, totalDownloadProgress);

        }
    }

    /**
     * A FAILED entry is left out of the byte totals and the overall fraction.
     */
    public void failed(RushResourceDownloadType tag) {
        loadingStateProgresses.get(tag).setType(RushLoadingStateProgressType.FAILED);
        if (callbacks != null) {
            callbacks.failed(getDownloadStateMessage(), getTotalDownloadProgress());
        }
    }

    private float getTotalDownloadProgress() {
        return getDownloadStateAlpha();
    }



    /**
     * Each figure is rounded to one decimal and then cast to int, e.g. 5,767,168 bytes is 5.5 MB,
     * rounded as 55/10 = 5.5, then shown as 5.
     */
    private CharSequence getDownloadStateMessage() {

        int totalBytesToDownload = getTotalBytesToDownload();

        return "Downloading Rush data " + ((int) (Math.round(((getTotalBytesDownloaded()/1024f/1024f)) * 10) / 10f)) + "MB / " + ((int) (Math.round(((totalBytesToDownload/1024f/1024f)) * 10) / 10f)) + "MB";
    }


    /**
     * Sums the total sizes of entries that are DOWNLOADING, DOWNLOADED or INJECTED, skipping
     * unknown sizes of -1.
     */
    public int getTotalBytesToDownload() {
        int totalByteCount = 0;

        final ObjectMap.Entries<RushResourceDownloadType, RushLoadingStateProgress> iterator = loadingStateProgresses.iterator();

        while(iterator.hasNext){
            final ObjectMap.Entry<RushResourceDownloadType, RushLoadingStateProgress> next = iterator.next();

            RushResourceDownloadType key = next.key;
            RushLoadingStateProgress value = next.value;

            final RushLoadingStateProgressType type = value.type;
            final float progress = value.progress;

            if(type == RushLoadingStateProgressType.DOWNLOADING || type == RushLoadingStateProgressType.DOWNLOADED || type == RushLoadingStateProgressType.INJECTED) {
                if(value.getTotalBytes() != -1){
                    totalByteCount += value.getTotalBytes();
                }
            }
        }
        return totalByteCount;
    }

    /**
     * Sums the bytes received so far by entries in the same three states used for the total size.
     */
    public int getTotalBytesDownloaded() {
        int totalByteCount = 0;

        final ObjectMap.Entries<RushResourceDownloadType, RushLoadingStateProgress> iterator = loadingStateProgresses.iterator();

        while (iterator.hasNext) {
            final ObjectMap.Entry<RushResourceDownloadType, RushLoadingStateProgress> next = iterator.next();

            RushResourceDownloadType key = next.key;
            RushLoadingStateProgress value = next.value;

            final RushLoadingStateProgressType type = value.type;

            if (type == RushLoadingStateProgressType.DOWNLOADING || type == RushLoadingStateProgressType.DOWNLOADED || type == RushLoadingStateProgressType.INJECTED) {
                totalByteCount += value.getDownloadedBytes();
            }
        }
        return totalByteCount;
    }

    /**
     * Each DOWNLOADING entry adds its own fraction and each DOWNLOADED or INJECTED entry adds 1,
     * all divided by the started count; e.g. two started, one done and one at 0.5, gives 1.5 / 2 =
     * 0.75.
     */
    public float getDownloadStateAlpha() {
        float progress = 0;

        final ObjectMap.Entries<RushResourceDownloadType, RushLoadingStateProgress> iterator = loadingStateProgresses.iterator();
        while(iterator.hasNext){
            final ObjectMap.Entry<RushResourceDownloadType, RushLoadingStateProgress> next = iterator.next();

            RushResourceDownloadType key = next.key;
            RushLoadingStateProgress value = next.value;

            final RushLoadingStateProgressType type = value.type;
            final float progress1 = value.progress;

            if(type == RushLoadingStateProgressType.DOWNLOADING){
                progress+=progress1;

            }else if(type == RushLoadingStateProgressType.DOWNLOADED || type == RushLoadingStateProgressType.INJECTED){
                progress+=1;
            }
        }
        return progress/downloadStateMax;
    }

    @Override
    public void onControllerCreated() {
        // Must run before requestDownload for non-user types, onEventComplete or dispose, because
        // those use the provider.
        resourceProvider = createResourceInstance();
        resourceProvider.injectController(this);
    }

    @Override
    public void onDataLoaded(T model) {
        this.model = model;
        // The model's event id replaces the id field, which the save and load calls use.
        this.id = model.getEventId();
    }

    @Override
    public void onAssetsLoaded() {
        assetsLoaded = true;
    }

    @Override
    public void onControllerInitialized() {
        controllerInitialized = true;
        // When the save state was just created, the start event waits until this point so it fires
        // only after initialization.
        if (eventJustStarted) {
            eventJustStarted = false;
            onEventStart();
        }
    }

    @Override
    public void onEventStart() {
        RushStartedEvent.fire(this);
    }

    @Override
    public void onEventComplete() {
        // Locks the model if it is still open, then releases the event's resources.
        if (!model.isLocked()) {
            setLocked();
        }
        resourceProvider.dispose();
    }

    /**
     * Does nothing until a save state exists.
     */
    public void writeSaveState(RushClient.WriteStateCallback callback) {
        if (saveState != null) {
            API.get(RushClient.class).saveRushState(getId(), saveState, callback);
        }
    }

    public void tick(float delta) {
        if (!isControllerInitialized()) {
            return;
        }
        // When the countdown crosses zero it is set back to -1 before writing, so a later change
        // can start a new countdown.
        if (saveTimer >= 0) {
            saveTimer -= delta;
            if (saveTimer <= 0f) {
                saveTimer = -1f;
                writeSaveState(dummyCallback);
            }
        }

        // Runs on every tick once initialized, whether or not a save is pending.
        tryToReportTotalValue(delta);
    }

    /**
     * Ignores the outcome, so a failed delayed or flushed write is not retried.
     */
    private final RushClient.WriteStateCallback dummyCallback = new RushClient.WriteStateCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Only the first change starts the countdown; later changes inside the window do not extend
     * it, so the write happens 3 seconds after the first change.
     */
    public void reportSaveStateChanged() {
        if (saveTimer < 0) {
            saveTimer = SAVE_GRACEFUL_PERIOD;
        }
    }

    /**
     * Cancels any pending countdown and writes at once, but only after the save state has been
     * initialized.
     */
    public void flushSaveStateNow() {
        if (saveStateInitialized && saveState != null) {
            saveTimer = -1f;
            writeSaveState(dummyCallback);
        }
    }

    /**
     * A null state creates an empty one and persists it with retries; saveStateInitialized and the
     * start flag are set only after that write succeeds. Either way, USER_STATE ends as INJECTED
     * at 1 of 1 bytes, which counts as complete.
     */
    public void injectSaveState(S saveState) {
        if (saveState == null) {
            this.saveState = createEmptyStateModel();

            writeStatePersistently(new Runnable() {
                @Override
                public void run() {
                    // save state is written, we can now do a valid post from users side
                    saveStateInitialized = true;
                    eventJustStarted = true;
                }
            });
        } else {
            replaceCurrentSaveStateWithNew(saveState);
        }
        updateRushLoadingState(RushResourceDownloadType.USER_STATE, RushLoadingStateProgressType.INJECTED, 1, 1);
    }

    /**
     * The base version simply swaps in the new state and marks it initialized.
     */
    protected void replaceCurrentSaveStateWithNew(S saveState) {
        this.saveState = saveState;
        saveStateInitialized = true;
    }

    /**
     * Retries by calling itself from onFail; tracing writeTries 0 to 11 gives 12 attempts before
     * it gives up, and then finalCallback never runs.
     */
    private void writeStatePersistently(Runnable finalCallback) {
        writeSaveState(new RushClient.WriteStateCallback() {
            @Override
            public void onSuccess() {
                writeTries = 0;
                finalCallback.run();
            }

            @Override
            public void onFail() {
                if (writeTries > 10) {
                    // give up after too many failed attempts
                    return;
                }
                writeTries++;
                writeStatePersistently(finalCallback);
            }
        });
    }

    public void bindCallback(RushEventEnterStateCallbacks eventEnterCallbacks) {
        this.callbacks = eventEnterCallbacks;
    }

    /**
     * The work is posted to the render thread, so the promise is returned before anything starts.
     * An already INJECTED type completes at once.
     */
    public GdxPromise<Void> requestDownload(RushResourceDownloadType type) {

        final GdxPromise<Void> promise = new GdxPromise<>();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                final RushLoadingStateProgress progress = getProgressForStateType(type);

                if(progress.type == RushLoadingStateProgressType.INJECTED){
                    // if injected shortcut
                    promise.complete(null);
                    return;
                }

                if (type == RushResourceDownloadType.USER_STATE) {
                    addRushLoadingState(RushResourceDownloadType.USER_STATE);
                    // The empty model is passed as the template to load into, and the result is
                    // cast to S.
                    API.get(RushClient.class).loadRushState(getId(), createEmptyStateModel(), new APICallback<ADataModel>() {
                        @Override
                        public void handle(ADataModel data, boolean isError) {
                            if (isError) {
                                failed(RushResourceDownloadType.USER_STATE);
                                return;
                            }
                            // Marks the entry DOWNLOADED; injectSaveState then moves it to
                            // INJECTED straight away.
                            updateRushLoadingState(RushResourceDownloadType.USER_STATE, RushLoadingStateProgressType.DOWNLOADED, 1, 1);
                            injectSaveState((S)data);
                            promise.complete(null);
                        }
                    });

                } else {
                    if (resourceProvider != null){
                        addRushLoadingState(type);
                        // The resource provider receives the promise and is responsible for
                        // completing it.
                        resourceProvider.startDownload(type, promise);
                    }
                }
            }
        });

        return promise;
    }

    public abstract void reevaluateStates(ARushModel.Status state);

    public abstract void requestRemoval(Runnable callback);

    protected void onRushLoadingStatesUpdated() {

    }


    /**
     * The first report starts a 5-second timer. Later reports only overwrite the cached value, so
     * just the latest value in the window is sent.
     */
    protected void reportTotalValue(BigNumber value) {
        if (!totalValueSendPending) {
            totalValueSendPending = true;
            totalValueReportTimer = 5f;
        }
        totalValueCache.set(value);
    }

    /**
     * The pending flag is cleared as soon as the request is sent, not when it answers, so a failed
     * send is not repeated. On success the rank is forwarded and any barrier rewards are added to
     * the save state's claim list.
     */
    private void tryToReportTotalValue(float delta) {
        if (totalValueSendPending) {
            totalValueReportTimer -= delta;
            if (totalValueReportTimer <= 0f) {
                API.get(RushClient.class).updateTotalValue(model.getEventId(), totalValueCache, (data, isError) -> {
                    if (!isError) {
                        onPersonalRankChanged(data.getRank());
                        if (data.getBarrierRewardMaxRank() != null && !data.getBarrierRewardMaxRank().isEmpty()) {
                            getSaveState().getBarrierRewardsToClaim().addAll(data.getBarrierRewardMaxRank());
                        }
                    }
                });

                totalValueSendPending = false;

            }
        }
    }

    protected void onPersonalRankChanged(int rank) {

    }

    /**
     * Requires onControllerCreated to have run, and must not be called twice, because it uses
     * resourceProvider and then sets it to null.
     */
    @Override
    public void dispose() {
        // do common disposal of base resources
        resourceProvider.dispose();
        resourceProvider = null;

        callbacks = null;
    }

    public abstract ARushNotificationHelper createNotificationHelper();
    /**
     * Marks the rush as not entered.
     */
    public void onEnterFailed() {
        this.isEntered = false;
    }

    /**
     * Marks the rush as entered.
     */
    public void onEnterGranted() {
        this.isEntered = true;
    }

    /**
     * Sets the model's isLocked member to true if a model is present and not already locked.
     */
    public void setLocked(){
        if(model == null){
            return;
        }
        if(model.isLocked()){
            return;
        }
        if (model != null) {

            model.setLocked(true);

        }
    }

    public ARushNotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    /**
     * Base notification helper with a default RED priority; update here only resets the count to
     * zero.
     */
    public abstract static class ARushNotificationHelper {

        protected static final boolean LOG = false;
        protected INotificationProvider.Priority priority = INotificationProvider.Priority.RED;

        protected int notificationCount;


        public int getNotificationCount() {
            return notificationCount;
        }

        public INotificationProvider.Priority getPriority() {
            return priority;
        }


        public void update() {
            notificationCount = 0;
        }

    }
}
