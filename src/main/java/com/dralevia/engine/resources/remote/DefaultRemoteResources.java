/*
 * Fetches remote resources for one category by sending the requested identifiers to a server in a
 * GET request and checking the server's per-asset reply (status, hash, download URL). Each asset
 * is then either served from the local "resourcesDownloads/<category>/" folder or queued for
 * download. A cached file is reused only when a sibling ".hash" file exists and matches the
 * server's hash, or when the server gives no hash. Each downloaded asset gets its hash file
 * written as it finishes, and the callback gets the combined map of file handles once everything
 * is local. Request-level failures schedule a fresh attempt after two seconds unless the config
 * sets a retry count of zero or less.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.NetworkConnectivity;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRemoteResources implements RemoteResources {

	private static final Logger logger = LoggerFactory.getLogger(DefaultRemoteResources.class);

	/**
	 * Passed to each RemoteResourceDownloader this class creates.
	 */
	private final Runnables runnables = API.get(Runnables.class);

	@EqualsAndHashCode
	@ToString
	private static class RequestJsonStructureResponse {
		@Setter
		@Getter
		RequestJsonStructure data;

		@Setter
		@Getter
		String message;
	}

	@Getter
	@Setter
	@EqualsAndHashCode
	@ToString
	private static class RequestJsonStructure {
		Array<AssetRequest> assets;

		public RequestJsonStructure() {
			assets = new Array<>();
		}
	}



	/**
	 * Each call, including every retry, builds its own downloader and identifier map, so nothing
	 * carries over between attempts; the lock covers only building and sending, not the
	 * asynchronous response handling.
	 */
	private synchronized void request (RemoteResourcesDownloadConfig config, Array<IdentifierVersionWrapper> identifiers, String category, RemoteResourcesHandleCallback callback) {
		RemoteResourceDownloader remoteResourceDownloader = new RemoteResourceDownloader(runnables);

		if (config != null) {
			// The config's retry count limits per-file retries inside the downloader; with no
			// config the downloader keeps its own setting.
			remoteResourceDownloader.setMaxRetries(config.getRetryCount());
		}

		// Server answers carry only remote identifiers, so this maps them back to local file
		// names; a duplicate remote identifier keeps the last local one.
		HashMap<String, String> remoteToLocalIdentifierMap = new HashMap<>();

		RequestJsonStructure requestJsonStructure = new RequestJsonStructure();
		for (IdentifierVersionWrapper identifierVersionWrapper : identifiers) {
			AssetRequest assetRequest = new AssetRequest();
			assetRequest.category = category;
			assetRequest.identifier = identifierVersionWrapper.getRemoteIdentifier();
			requestJsonStructure.assets.add(assetRequest);
			remoteToLocalIdentifierMap.put(identifierVersionWrapper.getRemoteIdentifier(), identifierVersionWrapper.getLocalIdentifier());
		}

		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);

		String jsonString = json.toJson(requestJsonStructure);
		// The JSON is base64-encoded and appended as the last URL path segment after the project
		// ID, since a GET request carries it instead of a body.
		String base64JsonString = Base64Coder.encodeString(jsonString);

		Net.HttpRequest httpRequest = new Net.HttpRequest();
		httpRequest.setHeader("Content-Type", "application/json");
		String url = EngineGlobal.getRemoteResourcesURL() + EngineGlobal.getRemoteResourcesProjectIDString() + "/" + base64JsonString;
		httpRequest.setUrl(url);
		httpRequest.setMethod("GET");
		httpRequest.setFollowRedirects(true);
		httpRequest.setTimeOut(5_000);

		final long startTime = System.currentTimeMillis();

		Gdx.app.getNet().sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				final int statusCode = httpResponse.getStatus().getStatusCode();
				final String resultAsString = httpResponse.getResultAsString();
				if(statusCode == 200) {

					RequestJsonStructureResponse response = json.fromJson(RequestJsonStructureResponse.class, resultAsString);

					if(EngineGlobal.isDebugMode()) {
						long time = System.currentTimeMillis() - startTime;
						NetworkConnectivity.logRequestGet(httpRequest, statusCode, time);
					}

					handleResult(response);
				} else {
					// A null config counts as retries allowed, so only a retry count of zero or
					// less turns a non-200 status into a failure. For example, status 503 with a
					// retry count of 3 retries the whole request, and no attempt counter is kept.
					if (config != null && config.getRetryCount() <= 0) {
						callback.failed("Failed to get resources. Reason: status " + statusCode);
					} else {
						retry("status " + statusCode);
					}
				}
			}

			// Calls request() again with the same arguments two seconds later, rebuilding the JSON
			// and sending a new HTTP request. Whole-request retries only log a warning and do not
			// go through callback.retrying.
			private void retry (String reason) {
				logger.warn("Retrying request for {} with identifiers {}. Reason: {}", category, identifiers, reason);

				// The timer task is scheduled from a runnable posted to the application thread
				// rather than from the network callback thread that called retry().
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						Timer.schedule(new Timer.Task() {
							@Override
							public void run () {
								request(config, identifiers, category, callback);
							}
						}, 2.0f);
					}
				});
			}

			private void handleResult (RequestJsonStructureResponse response) {
				// first lets check if the retrieval has been done successfully
				for (AssetRequest asset : response.data.assets) {
					// One asset whose status is anything but "ok" discards the whole reply and
					// retries, so partial results are never passed on.
					if(!asset.status.equals("ok")) {
						retry(httpRequest.getUrl() + " -> status " + asset.status + " " + asset.statusCode + " " + asset.failureReason);
						return;
					}
				}

				HashMap<String, AssetRequest> requestMap = new HashMap<>();
				for (AssetRequest asset : response.data.assets) {
					requestMap.put(asset.identifier, asset);
					// The local identifier is attached so the downloader and its callbacks can
					// name the local file.
					asset.localIdentifier = remoteToLocalIdentifierMap.get(asset.identifier);
				}

				// this has all the info about remote involved, now we need to check all local involved.
				final String resourceDownloadPath = "resourcesDownloads/" + category + "/";
				final ObjectMap<String, FileHandleAndHashWrapper> out = new ObjectMap<>();
				// lets check if we need to download them
				Array<String> itemsToDownload = new Array<>();
				for (IdentifierVersionWrapper identifier : identifiers) {
					// For example, category "maps" and local id "a.zip" give
					// resourcesDownloads/maps/a.zip.
					FileHandle child = Gdx.files.local(resourceDownloadPath).child(identifier.getLocalIdentifier());

					boolean exists = child.exists();
					if(!exists) {
						// we didnt find it so lets check if it already extracted
						exists = Gdx.files.local(resourceDownloadPath).child("unzipped").child(identifier.getLocalIdentifier()).exists();
					}

					FileHandle hashHandle = Gdx.files.local(resourceDownloadPath).child(identifier.getLocalIdentifier() + ".hash");

					// lets check if it has hash
					String downloadedHash = null;
					boolean hashExists = hashHandle.exists();
					if(hashExists) {
						downloadedHash = hashHandle.readString();
					}

					// check if it has same hash
					if(hashExists) {
						// With the local file present and stored hash "x", a server hash "x" keeps
						// the cached copy and "y" forces a download. A null server hash keeps the
						// cached entry even when the file itself is gone.
						String remoteHash = requestMap.get(identifier.getRemoteIdentifier()).hash;
						if (remoteHash == null) {
							// there seems to be no hash set, so we do not wanna overwrite them
							exists = true;
						} else if (!remoteHash.equals(downloadedHash)) {
							exists = false;
						}
					}

					// without a stored hash the resource is downloaded again
					if(!hashExists || !exists) {
						itemsToDownload.add(identifier.getRemoteIdentifier());
					} else {
						// Cached entries are keyed by local identifier and carry the hash read
						// from disk.
						out.put(identifier.getLocalIdentifier(), new FileHandleAndHashWrapper(child, downloadedHash));
					}
				}

				if(itemsToDownload.isEmpty()) {
					// When every asset is cached, this fires at once and no download callbacks
					// run.
					callback.retrievedFileHandles(out);
				} else {
					for (String remoteId : itemsToDownload) {
						AssetRequest assetRequest = requestMap.get(remoteId);
						remoteResourceDownloader.addToDownload(assetRequest);
					}

					// Only queued assets are downloaded; the cached entries already in out are
					// merged with them on completion.
					remoteResourceDownloader.startDownload(new RemoteResourceDownloader.RemoteResourceDownloadFinishCallback() {
						@Override
						public void onAllResourcesDownloaded () {
							// downloadFinished comes before retrievedFileHandles. Downloaded
							// entries are keyed by remote identifier and carry the server's hash,
							// which may be null.
							callback.downloadFinished();
							// create the objects and send them back
							for (String remoteId : itemsToDownload) {
								String localIdentifier = remoteToLocalIdentifierMap.get(remoteId);
								FileHandle child = Gdx.files.local(resourceDownloadPath).child(localIdentifier);
								out.put(remoteId, new FileHandleAndHashWrapper(child, requestMap.get(remoteId).hash));
							}
							callback.retrievedFileHandles(out);
						}

						@Override
						public void onRawDownloadProgress(String url, String tempPath, long read, long size) {
							callback.onRawDownloadProgress(url, tempPath, read, size);
						}

						@Override
						public void onResourceDownloaded (AssetRequest assetRequest) {
							callback.downloadProgressed(remoteResourceDownloader.getCurrentProgress());

							AssetRequest ogRequest = requestMap.get(assetRequest.identifier);

							FileHandle fileHandle = Gdx.files.local(resourceDownloadPath).child(assetRequest.localIdentifier + ".hash");

							// With a null server hash no hash file is written, so that asset is
							// downloaded again on the next request.
							if (ogRequest.hash != null) {
								fileHandle.writeString(ogRequest.hash, false);
							}
						}

						@Override
						public void onResourceCriticalFail (AssetRequest assetRequest) {
							callback.failed("Failed to download " + assetRequest.identifier + " " + assetRequest.failureReason);
						}

						@Override
						public void onResourceFailureRetry (AssetRequest assetRequest, int retries) {
							// Per-file retries inside the downloader are reported here, unlike
							// whole-request retries.
							callback.retrying(assetRequest.identifier, retries);
						}
					});
					callback.downloadStarted();
				}
			}

			private void handleFailure(int statusCode) {
				RequestJsonStructureResponse response = new RequestJsonStructureResponse();
				response.data = new RequestJsonStructure();

				for (AssetRequest assetRequest : requestJsonStructure.assets) {
					AssetRequest newRequest = new AssetRequest();
					newRequest.identifier = assetRequest.identifier;
					newRequest.category = assetRequest.category;
					newRequest.hash = assetRequest.hash;
					newRequest.downloadURL = assetRequest.downloadURL;
					newRequest.status = "error";
					newRequest.statusCode = statusCode;
					response.data.assets.add(newRequest);
				}

				handleResult(response);
			}

			@Override
			public void failed (Throwable t) {
				NetworkConnectivity.logRequestFail(httpRequest, t);
				// Transport errors follow the same rule as non-200 statuses and pass a readable
				// reason to failed or retry.
				if (config != null && config.getRetryCount() <= 0) {
					callback.failed("Failed to get resources. Reason: " + convertToMessage(t));
				} else {
					retry(httpRequest.getUrl() + " - " + convertToMessage(t));
				}
			}

			@Override
			public void cancelled () {
				NetworkConnectivity.logRequestCancel(httpRequest);
				if (config != null && config.getRetryCount() <= 0) {
					callback.failed("Failed to get resources. Reason: cancelled");
				} else {
					retry("cancelled");
				}
			}
		});



	}

	/**
	 * Maps an unknown host to "No internet connection" and a TimeoutException to "Request
	 * timeout"; anything else becomes the exception's simple class name, such as "IOException".
	 */
	private static String convertToMessage(final Throwable throwable) {
		if(throwable instanceof UnknownHostException) {
			return "No internet connection";
		}

		if(throwable instanceof TimeoutException) {
			return "Request timeout";
		}

		return throwable.getClass().getSimpleName();
	}




	/**
	 * Results arrive asynchronously through the callback.
	 */
	@Override public void getFileHandlesForIdentifiers (RemoteResourcesDownloadConfig config, Array<IdentifierVersionWrapper> identifiers,
		String category,
		RemoteResourcesHandleCallback callback) {
		request(config, identifiers, category, callback);
	}
}
