package com.dortevik.android.asl.managers;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.dortevik.android.asl.appstate.AppStateManager;
import com.dortevik.android.asl.appstate.featuretoggles.FeatureToggles;
import com.dortevik.android.asl.appstate.updates.KazooSettingsUpdate;
import com.dortevik.android.asl.appstate.updates.MessagingSettingsUpdate;
import com.dortevik.android.asl.appstate.updates.NewVoicemailsUpdate;
import com.dortevik.android.asl.appstate.updates.PreferencesSecurityUpdate;
import com.dortevik.android.asl.config.managers.ConfigurationManager;
import com.dortevik.android.asl.events.CancelBlockingJobsEvent;
import com.dortevik.android.asl.managers.interfaces.IManager;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.JobManagerUtils;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.android.asl.v2.framework.ContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Manager of ASL managers.
 * 
 */
public final class ServiceManager implements ContextProvider {

    /**
     * Preference key for the configuration version that init writes. It is compared with 23 to
     * decide whether saved values are carried over.
     */
    private static final String KEY_CONFIG_VERSION = "cfg_ver";
	
	private static ServiceManager mInstance = null;

	private static final String TAG = ServiceManager.class.getSimpleName();
	
	private static final int MAX_JOB_CONSUMER_COUNT = 10;
	
	private JobManager mJobManager;

	private ManagerFactory mManagerFactory;

	private final Map<String, IManager> mManagersV2 = new HashMap<>();

	private final Map<String, AbsManager> mManagers = new HashMap<>();

    /**
     * Subscriber exceptions are rethrown to the posting thread rather than only logged, so a
     * failing subscriber interrupts the caller of post.
     */
    private final EventBus mEventBus = EventBus.builder().throwSubscriberException(true).build();

	private Context mContext;

	private ServiceManager() {
		
	}
	
	/**
	 * Lazily creates the shared instance. After clearInstance, the next call builds a fresh, empty
	 * one.
	 */
	public static ServiceManager getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceManager();
		}
		
		return mInstance;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

    /**
     * Must run before any manager is requested. It stores the context that getJobManager uses and
     * sets the factory that getManager and getManagerV2 dereference.
     */
    public void init(final Context context, List<String> featureToggles){
		mContext = context;


		final FeatureToggles featureTogglesInstance = new FeatureToggles(featureToggles);

        mManagerFactory = new ManagerFactory(context);


		AppStateManager appStateManager = (AppStateManager) getManagerV2("app_state");
		appStateManager.initManager(prepareUpdatesList(), featureTogglesInstance);

		// The lookup creates and caches the connectivity manager during init.
		ConnectivityManager connectivityManager = (ConnectivityManager) getManagerV2("connectivityManager");



        ConfigurationManager cfgManager = (ConfigurationManager) getManager("configuration");
		ConfigurationModel defaultCfg = cfgManager.getDefaultConfiguration();
		ConfigurationModel savedCfg = cfgManager.getConfiguration();
		PreferencesManager prefManager = (PreferencesManager) getManager("preference");
		// With no saved configuration, the defaults are stored and stamped with version 23, so
		// later runs skip the restore branch.
		if (savedCfg == null) {
			cfgManager.updateConfiguration(defaultCfg);
            prefManager.putInteger(KEY_CONFIG_VERSION, 23);
        } else {
			// A missing key reads as 0, which differs from 23. So a configuration saved without a
			// version stamp is rebuilt from defaults, with its saved values carried over. The
			// version 23 appears in three places and must change in all of them.
			int lastVer = prefManager.getInteger(KEY_CONFIG_VERSION, 0);
            if (lastVer != 23) { // restore saved data
                restoreSavedData(defaultCfg, savedCfg);
				cfgManager.updateConfiguration(defaultCfg);
                prefManager.putInteger(KEY_CONFIG_VERSION, 23);
            }
        }

		SystemUtils.initiateAppParams(context);

    }




	/**
	 * The app state manager receives these updates in the order they are added here.
	 */
	private List<Update> prepareUpdatesList() {
		List<Update> updatesList = new ArrayList<>();
		/*
		* Place updates here
		* */
		updatesList.add(new PreferencesSecurityUpdate());
		updatesList.add(new KazooSettingsUpdate());
		updatesList.add(new MessagingSettingsUpdate());

		updatesList.add(new NewVoicemailsUpdate());

		return updatesList;
	}

	/**
	 * Copies selected saved values onto defCfg in place, and init then persists defCfg. The saved
	 * dialplan and node must be non-null, because equalsIgnoreCase is called on them. A null
	 * default compares unequal and is overwritten.
	 */
	private void restoreSavedData(ConfigurationModel defCfg, ConfigurationModel savedCfg) {
		String dp = savedCfg.getDialplan();
		if (!dp.equalsIgnoreCase(defCfg.getDialplan())) {
			defCfg.setDialplan(dp);
		}

		String node = savedCfg.getNode();
		if (!node.equalsIgnoreCase(defCfg.getNode())) {
			defCfg.setNode(node);
		}

		//messaging version
		defCfg.setMessagingEnabled(savedCfg.isMessagingEnabled());
        defCfg.setIsolatedExtensionEnabled(savedCfg.isIsolatedExtensionEnabled());
        defCfg.setBlockListsEnabled(savedCfg.isBlockListsEnabled());
        defCfg.setCanEditSharedLists(savedCfg.isCanEditSharedLists());
        defCfg.setMessagingTemplatesEnabled(savedCfg.isMessagingTemplatesEnabled());
        defCfg.setMessagingTemplatesCanCreate(savedCfg.isMessagingTemplatesCanCreate());
        defCfg.setMessagingTemplatesCanEdit(savedCfg.isMessagingTemplatesCanEdit());
        defCfg.setMessagingTemplatesCanDelete(savedCfg.isMessagingTemplatesCanDelete());
		defCfg.setNeedShowOnboardingPermissions(savedCfg.isNeedShowOnboardingPermissions());
    }

    public void setManagerFactory(ManagerFactory factory) {
        mManagerFactory = factory;
    }

    /**
     * Retrieves the manager by the corresponding key.
     * If there is no such a manager instance it will be created.
     * 
     * @param name	the key of manager instance
     * @return	the manager instance
     */
	synchronized public IManager getManager(String name) {
		AbsManager mng = mManagers.get(name);

		if (mng == null) {
			ASLog.d("Create manager instance: " + name);
			mng = mManagerFactory.createManagerByName(name);
			// A null from the factory is not cached, so this call returns null and the next call
			// with the same name tries to create it again.
			if (mng != null) {
				// Every AbsManager gets the shared job manager before it is cached, which also
				// creates that job manager on first use.
				mng.putJobManagerInstance(getJobManager());
				mManagers.put(name, mng);
			}
		}
		
		return mng;
	}

	/**
	 * Retrieves the special manager by the corresponding key.
	 * If there is no such a manager instance it will be created.
	 * Is used for managers with different base class or with different initFor() method
	 *
	 * @param name	the key of manager instance
	 * @return	the manager instance
	 */
	synchronized public IManager getManagerV2(String name) {
		IManager mng = mManagersV2.get(name);

		if (mng == null) {
			ASLog.d("Create special manager instance: " + name);
			mng = mManagerFactory.createSpecialManagerByName(name);
			if (mng != null) {
				mManagersV2.put(name, mng);
			}
		}

		return mng;
	}


    /**
	 * Releases (clear memory) all non-persistent ASL managers.
	 * For the special case there is no guarantee that special managers will keep correct state (or another side effects
	 * which can be cause by porting the logic from old manager to special manager).
	 */
	synchronized public void releaseAll() {
		
		// The job queue is cleared and blocking jobs are cancelled only when at least one
		// AbsManager was cached, persistent or not.
		if (!mManagers.isEmpty()) {
			Iterator<Map.Entry<String, AbsManager>> it = mManagers.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, AbsManager> entry = it.next();
				
				if (entry.getValue().isPersistent()) {
					continue;
				}
				
				// A manager whose releaseInstance returns false stays cached, and getManager hands
				// it out again.
				if (entry.getValue().releaseInstance()) {
					// Removing through the iterator avoids ConcurrentModificationException while
					// walking the map.
					it.remove();
					ASLog.w("Releasing " + entry.getKey() + " manager.");
				}
			}

			// mJobManager is non-null here, because a cached AbsManager means getJobManager
			// already ran in getManager.
			mJobManager.clear();

			getEventBus().post(new CancelBlockingJobsEvent());
		}

		if (!mManagersV2.isEmpty()) {
			Iterator<Map.Entry<String, IManager>> it = mManagersV2.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, IManager> entry = it.next();

				if (entry.getValue().isPersistent()) {
					continue;
				}

				// Every non-persistent V2 manager is removed after onCleared, with no return value
				// deciding it.
				entry.getValue().onCleared();
				it.remove();
				ASLog.w("Releasing " + entry.getKey() + " managerV2.");
			}
		}
	}
	
    /**
     * Remove a manager instance from storage.
     * 
     * @param name	the key of manager instance
     */
	synchronized public void release(String name) {
		// The same name is looked up in both maps, so one call can release a manager from each.
		AbsManager mng = mManagers.get(name);
		if (mng != null) {
			if (mng.isPersistent()) {
				ASLog.e("The manager with key '" + name + "' is persistant. It can't be removed.");
			} else {
				mng.release();
				mManagers.remove(name);
			}
		}

		IManager mng2 = mManagersV2.get(name);
		if (mng2 != null) {
			if (mng2.isPersistent()) {
				ASLog.e("The manager with key '" + name + "' is persistant. It can't be removed.");
			} else {
				mng2.onCleared();
				mManagersV2.remove(name);
			}
		}

	}

	/**
	 * Gets the single instance of JobManager.
	 * 
	 * @return JobManager instance
	 */
	synchronized public JobManager getJobManager() {
		if (mJobManager == null) {
			// At most 10 consumers run jobs. It is built with the context stored by init, which is
			// still null if this runs first.
			mJobManager = JobManagerUtils.prepareJobManager(mContext, MAX_JOB_CONSUMER_COUNT, null);
		}

		return mJobManager;
	}

	/**
	 * Gets the event bus.
	 * 
	 * @return the event bus
	 */
	public EventBus getEventBus() {
		return mEventBus;
	}

	/**
	 * Only drops the singleton reference. Cached managers, the job manager and the event bus are
	 * not released, and holders of the old instance keep using it.
	 */
	public void clearInstance() {
		mInstance = null;
	}
}
