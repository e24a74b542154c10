/*
 * Implements translation and language detection on Android with ML Kit, and answers every request
 * through postResult on the given callback. Translation and availability checks share one
 * pipeline: the target tag is normalized and mapped to an ML Kit code, then the source is taken
 * from the request or inferred from the text by the 0.5-threshold identifier. Next the models are
 * either checked as installed or downloaded, and a Translator cached per source–target pair does
 * the work. Detection uses a second, zero-threshold identifier, caches its raw candidates per text
 * and filters them again for each request. inject must run before any path that identifies a
 * language, and dispose closes every cached Translator and both identifiers.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.languageid.IdentifiedLanguage;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.dralevia.engine.platform.text.BaseTextTools;
import com.dralevia.engine.platform.text.BcpLanguageTagMapper;
import com.dralevia.engine.platform.text.DetectionStatus;
import com.dralevia.engine.platform.text.LanguageCandidate;
import com.dralevia.engine.platform.text.TextLanguageDetectionRequest;
import com.dralevia.engine.platform.text.TextLanguageDetectionResult;
import com.dralevia.engine.platform.text.TextToolsCallback;
import com.dralevia.engine.platform.text.TextToolsCapabilities;
import com.dralevia.engine.platform.text.TextTranslationRequest;
import com.dralevia.engine.platform.text.TextTranslationResult;
import com.dralevia.engine.platform.text.TranslationAvailability;
import com.dralevia.engine.platform.text.TranslationStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android text tools backed by ML Kit.
 *
 * <p>On-device translation uses ML Kit's {@code com.google.mlkit.nl.translate}
 * API with translation models downloaded to the device. The natural-language
 * identification API ({@code com.google.mlkit.nl.languageid}) handles
 * detection.</p>
 *
 * <p>The class reports a {@code "mlkit"} backend; BCP 47 tags are mapped to
 * ML Kit codes here — see {@link BaseTextTools}.</p>
 */
public class TextToolsImpl extends BaseTextTools<AndroidLauncherWrapper> {

	/**
	 * Reported as the backend name in getCapabilities.
	 */
	private static final String BACKEND_NAME = "mlkit";

	/**
	 * Used only to infer a missing source language; callers treat a null or "und" answer as
	 * undetermined.
	 */
	private LanguageIdentifier sourceInferenceIdentifier; // 0.5 threshold
	/**
	 * A zero threshold lets identifyPossibleLanguages keep low-confidence candidates, so
	 * per-request limits are applied later in emitDetection rather than here.
	 */
	private LanguageIdentifier detectionIdentifier;       // 0.0 threshold — returns all candidates

	/**
	 * Keyed "source->target" in ML Kit codes (e.g. "en->de"). Entries are created on first use by
	 * acquireTranslator and closed in dispose, and translatorsLock guards every read and write.
	 */
	private final Map<String, Translator> translators = new HashMap<>();
	private final Object translatorsLock = new Object();

	@Override
	public void inject(AndroidLauncherWrapper launcher) {
		// Every path that identifies a language dereferences these two fields, so inject must run
		// before translate, resolvePair or detectLanguage needs inference.
		sourceInferenceIdentifier = LanguageIdentification.getClient(
				new LanguageIdentificationOptions.Builder()
						.setConfidenceThreshold(0.5f)
						.build());
		detectionIdentifier = LanguageIdentification.getClient(
				new LanguageIdentificationOptions.Builder()
						.setConfidenceThreshold(0f)
						.build());
	}

	@Override
	public TextToolsCapabilities getCapabilities() {
		// Targets are ML Kit's own language codes as returned, not mapped back to BCP 47.
		Array<String> targets = new Array<>();
		for (String iso : TranslateLanguage.getAllLanguages()) {
			targets.add(iso);
		}
		return new TextToolsCapabilities(
				true, // supportsTranslation
				true,
				true, // supportsDetection
				true, // supportsAvailabilityChecks
				targets,
				null,
				BACKEND_NAME);
	}

	@Override
	public void getTranslationAvailability (String sourceTagOrNull, String targetTag, String sampleText,
											TextToolsCallback<TranslationAvailability> callback) {
		// false means the call only checks whether the models are installed, giving ready or
		// needsDownload, and never downloads.
		resolvePair(sourceTagOrNull, targetTag, sampleText, false, callback);
	}

	@Override
	public void prepareTranslation (String sourceTagOrNull, String targetTag, String sampleText,
									TextToolsCallback<TranslationAvailability> callback) {
		// true means missing models are downloaded, and ready is reported only after the download
		// succeeds.
		resolvePair(sourceTagOrNull, targetTag, sampleText, true, callback);
	}

	/**
	 * Resolves the target, then the source, to ML Kit codes and passes both to finishAvailability.
	 * An unmapped tag ends in unsupportedLanguagePair before any model work. With no source tag
	 * the source is inferred from sampleText, and an empty sample, a null or "und" detection, or
	 * an identification failure each end in unknown.
	 */
	private void resolvePair(final String sourceTagOrNull, final String targetTag, final String sampleText,
							 final boolean allowDownload,
							 final TextToolsCallback<TranslationAvailability> callback) {
		// The target is normalized first so that even the unsupported result carries the
		// normalized tag.
		final String normalizedTarget = BcpLanguageTagMapper.normalize(targetTag);
		final String mlkitTarget = toMlKitCode(normalizedTarget);
		if (mlkitTarget == null) {
			postResult(callback, TranslationAvailability.unsupportedLanguagePair(sourceTagOrNull, normalizedTarget));
			return;
		}

		// An explicit source takes priority, and sampleText is then ignored.
		if (sourceTagOrNull != null) {
			final String normalizedSource = BcpLanguageTagMapper.normalize(sourceTagOrNull);
			final String mlkitSource = toMlKitCode(normalizedSource);
			if (mlkitSource == null) {
				postResult(callback, TranslationAvailability.unsupportedLanguagePair(normalizedSource, normalizedTarget));
				return;
			}
			finishAvailability(mlkitSource, mlkitTarget, normalizedSource, normalizedTarget, allowDownload, callback);
			return;
		}

		// Source omitted — infer it from sampleText.
		if (sampleText == null || sampleText.isEmpty()) {
			postResult(callback, TranslationAvailability.unknown("sourceTagOrNull was null and sampleText empty"));
			return;
		}
		sourceInferenceIdentifier.identifyLanguage(sampleText)
				.addOnSuccessListener(new OnSuccessListener<String>() {
					@Override public void onSuccess (String detectedIsoCode) {
						if (detectedIsoCode == null || "und".equals(detectedIsoCode)) {
							postResult(callback, TranslationAvailability.unknown("language undetermined"));
							return;
						}
						// The detected code goes straight to toMlKitCode and is reported as the
						// resolved source without normalization.
						String mlkitSource = toMlKitCode(detectedIsoCode);
						if (mlkitSource == null) {
							postResult(callback, TranslationAvailability.unsupportedLanguagePair(
									detectedIsoCode, normalizedTarget));
							return;
						}
						finishAvailability(mlkitSource, mlkitTarget, detectedIsoCode, normalizedTarget,
								allowDownload, callback);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) {
						postResult(callback, TranslationAvailability.unknown(e.getMessage()));
					}
				});
	}

	/**
	 * Without download, both models are checked: installed gives ready, anything else gives
	 * needsDownload, and a check error gives unknown. With download, the pair's cached Translator
	 * fetches the models; success gives ready, and failure gives unknown rather than
	 * needsDownload.
	 */
	private void finishAvailability (final String mlkitSource, final String mlkitTarget,
									 final String resolvedSource, final String resolvedTarget,
									 final boolean allowDownload,
									 final TextToolsCallback<TranslationAvailability> callback) {
		if (!allowDownload) {
			checkBothModelsInstalled(mlkitSource, mlkitTarget, new BothModelsCallback() {
				@Override public void onCheckResult (Boolean bothInstalled, Exception error) {
					if (error != null) {
						postResult(callback, TranslationAvailability.unknown(error.getMessage()));
						return;
					}
					if (Boolean.TRUE.equals(bothInstalled)) {
						postResult(callback, TranslationAvailability.ready(resolvedSource, resolvedTarget));
					} else {
						postResult(callback, TranslationAvailability.needsDownload(resolvedSource, resolvedTarget));
					}
				}
			});
			return;
		}

		// Download path — trigger download via a Translator.
		Translator translator = acquireTranslator(mlkitSource, mlkitTarget);
		// The Translator stays in the cache, so a later translate for the same pair reuses it.
		translator.downloadModelIfNeeded(new DownloadConditions.Builder().build())
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override public void onSuccess (Void unused) {
						postResult(callback, TranslationAvailability.ready(resolvedSource, resolvedTarget));
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) {
						postResult(callback, TranslationAvailability.unknown(e.getMessage()));
					}
				});
	}

	@Override
	public void translate(final TextTranslationRequest request,
						  final TextToolsCallback<TextTranslationResult> callback) {
		// Only a null request or null text is rejected here; empty text goes on to translation,
		// unlike in detectLanguage.
		if (request == null || request.getText() == null) {
			postResult(callback, TextTranslationResult.failure(
					TranslationStatus.ERROR, null, null, null, "empty request"));
			return;
		}
		final String normalizedTarget = BcpLanguageTagMapper.normalize(request.getTargetTag());
		// An unsupported target is reported before the cache lookup, so such requests are never
		// cached.
		final String mlkitTarget = toMlKitCode(normalizedTarget);
		if (mlkitTarget == null) {
			postResult(callback, TextTranslationResult.failure(
					TranslationStatus.UNSUPPORTED_LANGUAGE_PAIR, request.getText(), request.getSourceTag(),
					normalizedTarget, null));
			return;
		}

		// Cache lookup
		final String cacheKey = translationCacheKey(request.getText(), request.getSourceTag(), normalizedTarget);
		// The key uses the source tag exactly as given in the request, so an omitted source and an
		// explicit one are cached under separate keys even if inference would pick the same
		// language.
		TextTranslationResult cached = getCachedTranslation(cacheKey);
		// A cache hit skips identification and model checks entirely.
		if (cached != null) {
			postResult(callback, cached);
			return;
		}

		// Resolve source — explicit tag, or inference from text.
		if (request.getSourceTag() != null) {
			String normalizedSource = BcpLanguageTagMapper.normalize(request.getSourceTag());
			String mlkitSource = toMlKitCode(normalizedSource);
			if (mlkitSource == null) {
				postResult(callback, TextTranslationResult.failure(
						TranslationStatus.UNSUPPORTED_LANGUAGE_PAIR, request.getText(), normalizedSource,
						normalizedTarget, null));
				return;
			}
			performTranslation(mlkitSource, mlkitTarget, normalizedSource, normalizedTarget, request, cacheKey, callback);
			return;
		}

		// Source inference runs on the text being translated itself.
		sourceInferenceIdentifier.identifyLanguage(request.getText())
				.addOnSuccessListener(new OnSuccessListener<String>() {
					@Override public void onSuccess (String detectedIsoCode) {
						// An undetermined source is reported as UNSUPPORTED_LANGUAGE_PAIR with a
						// message, not as ERROR.
						if (detectedIsoCode == null || "und".equals(detectedIsoCode)) {
							postResult(callback, TextTranslationResult.failure(
									TranslationStatus.UNSUPPORTED_LANGUAGE_PAIR, request.getText(), null,
									normalizedTarget, "undetermined source"));
							return;
						}
						String mlkitSource = toMlKitCode(detectedIsoCode);
						if (mlkitSource == null) {
							postResult(callback, TextTranslationResult.failure(
									TranslationStatus.UNSUPPORTED_LANGUAGE_PAIR, request.getText(), detectedIsoCode,
									normalizedTarget, null));
							return;
						}
						performTranslation(mlkitSource, mlkitTarget, detectedIsoCode, normalizedTarget,
								request, cacheKey, callback);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) {
						postResult(callback, TextTranslationResult.failure(
								TranslationStatus.ERROR, request.getText(), null, normalizedTarget, e.getMessage()));
					}
				});
	}

	/**
	 * request.isAllowModelDownload chooses the path. Check-only ends in MODEL_NOT_READY if either
	 * model is missing. The download path maps a download failure to NETWORK_ERROR and translates
	 * after success.
	 */
	private void performTranslation (final String mlkitSource, final String mlkitTarget,
									 final String resolvedSource, final String resolvedTarget,
									 final TextTranslationRequest request,
									 final String cacheKey,
									 final TextToolsCallback<TextTranslationResult> callback) {
		if (!request.isAllowModelDownload()) {
			checkBothModelsInstalled(mlkitSource, mlkitTarget, new BothModelsCallback() {
				@Override public void onCheckResult (Boolean bothInstalled, Exception error) {
					if (error != null) {
						postResult(callback, TextTranslationResult.failure(
								TranslationStatus.ERROR, request.getText(), resolvedSource, resolvedTarget,
								error.getMessage()));
						return;
					}
					if (!Boolean.TRUE.equals(bothInstalled)) {
						postResult(callback, TextTranslationResult.failure(
								TranslationStatus.MODEL_NOT_READY, request.getText(), resolvedSource, resolvedTarget, null));
						return;
					}
					// The Translator is fetched or created only after both models are confirmed
					// present.
					final Translator translator = acquireTranslator(mlkitSource, mlkitTarget);
					doTranslate(translator, request, resolvedSource, resolvedTarget, cacheKey, callback);
				}
			});
			return;
		}
		final Translator translator = acquireTranslator(mlkitSource, mlkitTarget);
		translator.downloadModelIfNeeded(new DownloadConditions.Builder().build())
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override public void onSuccess (Void unused) {
						doTranslate(translator, request, resolvedSource, resolvedTarget, cacheKey, callback);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) {
						postResult(callback, TextTranslationResult.failure(
								TranslationStatus.NETWORK_ERROR, request.getText(), resolvedSource, resolvedTarget,
								e.getMessage()));
					}
				});
	}

	/**
	 * Runs the ML Kit translation. A success is built with fromCache false and cached under
	 * cacheKey before posting, so a repeat of the same request is served by the lookup in
	 * translate. Failures are not cached.
	 */
	private void doTranslate (Translator translator, final TextTranslationRequest request,
							  final String resolvedSource, final String resolvedTarget,
							  final String cacheKey,
							  final TextToolsCallback<TextTranslationResult> callback) {
		translator.translate(request.getText())
				.addOnSuccessListener(new OnSuccessListener<String>() {
					@Override public void onSuccess (String translated) {
						TextTranslationResult result = TextTranslationResult.success(
								translated, request.getText(), resolvedSource, resolvedTarget, false);
						putCachedTranslation(cacheKey, result);
						postResult(callback, result);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) {
						postResult(callback, TextTranslationResult.failure(
								TranslationStatus.ERROR, request.getText(), resolvedSource, resolvedTarget,
								e.getMessage()));
					}
				});
	}

	@Override
	public void detectLanguage(final TextLanguageDetectionRequest request,
							   final TextToolsCallback<TextLanguageDetectionResult> callback) {
		// Detection needs non-empty text; a null request yields a failure whose text is null.
		if (request == null || request.getText() == null || request.getText().isEmpty()) {
			postResult(callback, TextLanguageDetectionResult.failure(
					DetectionStatus.ERROR, request == null ? null : request.getText(), "empty text"));
			return;
		}
		// The key depends only on the text, so cached candidates are unfiltered and each request's
		// maxCandidates and minConfidence are applied again in emitDetection.
		final String cacheKey = detectionCacheKey(request.getText());
		Array<LanguageCandidate> cached = getCachedDetectionCandidates(cacheKey);
		if (cached != null) {
			// true marks the result as served from the cache.
			emitDetection(request, cached, true, callback);
			return;
		}
		detectionIdentifier.identifyPossibleLanguages(request.getText())
				.addOnSuccessListener(new OnSuccessListener<List<IdentifiedLanguage>>() {
					@Override public void onSuccess (List<IdentifiedLanguage> languages) {
						// Undetermined results are not cached, so the same text is identified
						// again next time.
						if (languages == null || languages.isEmpty()) {
							postResult(callback, TextLanguageDetectionResult.undetermined(request.getText()));
							return;
						}
						Array<LanguageCandidate> candidates = new Array<>();
						for (IdentifiedLanguage lang : languages) {
							String tag = lang.getLanguageTag();
							// "und" entries are dropped so that only real language tags become
							// candidates.
							if (tag == null || "und".equals(tag)) continue;
							candidates.add(new LanguageCandidate(tag, lang.getConfidence()));
						}
						// Reached when every returned entry was null or "und".
						if (candidates.size == 0) {
							postResult(callback, TextLanguageDetectionResult.undetermined(request.getText()));
							return;
						}
						// The unfiltered list is cached, and filtering happens per request in
						// emitDetection.
						putCachedDetectionCandidates(cacheKey, candidates);
						emitDetection(request, candidates, false, callback);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) {
						postResult(callback, TextLanguageDetectionResult.failure(
								DetectionStatus.ERROR, request.getText(), e.getMessage()));
					}
				});
	}

	/**
	 * Applies the base class's applyDetectionFilter with the request's maxCandidates and
	 * minConfidence. If nothing survives, the result is undetermined instead of a success with no
	 * candidates.
	 */
	private void emitDetection(TextLanguageDetectionRequest request, Array<LanguageCandidate> raw,
							   boolean fromCache, TextToolsCallback<TextLanguageDetectionResult> callback) {
		Array<LanguageCandidate> filtered = applyDetectionFilter(
				raw, request.getMaxCandidates(), request.getMinConfidence());
		if (filtered.size == 0) {
			postResult(callback, TextLanguageDetectionResult.undetermined(request.getText()));
			return;
		}
		postResult(callback, TextLanguageDetectionResult.success(request.getText(), filtered, fromCache));
	}

	/**
	 * Queries the two models one after the other, source first. A source model that is not
	 * installed reports false without querying the target. A failure of either query reports
	 * (null, e).
	 */
	private void checkBothModelsInstalled (String mlkitSource, String mlkitTarget, final BothModelsCallback cb) {
		final RemoteModelManager manager = RemoteModelManager.getInstance();
		final TranslateRemoteModel src = new TranslateRemoteModel.Builder(mlkitSource).build();
		final TranslateRemoteModel tgt = new TranslateRemoteModel.Builder(mlkitTarget).build();
		manager.isModelDownloaded(src).addOnSuccessListener(new OnSuccessListener<Boolean>() {
			@Override public void onSuccess (Boolean srcInstalled) {
				// A null answer counts as not installed.
				if (!Boolean.TRUE.equals(srcInstalled)) {
					cb.onCheckResult(false, null);
					return;
				}
				manager.isModelDownloaded(tgt).addOnSuccessListener(new OnSuccessListener<Boolean>() {
					@Override public void onSuccess (Boolean tgtInstalled) {
						cb.onCheckResult(Boolean.TRUE.equals(tgtInstalled), null);
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override public void onFailure (Exception e) { cb.onCheckResult(null, e); }
				});
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override public void onFailure (Exception e) { cb.onCheckResult(null, e); }
		});
	}

	/**
	 * Exactly one of the two arguments is meaningful: a Boolean when error is null, otherwise null
	 * with the error.
	 */
	private interface BothModelsCallback {
		/** booleanValue non null only when error == null. */
		void onCheckResult(Boolean bothInstalled, Exception error);
	}

	/**
	 * Resolve a BCP 47 tag to ML Kit's language code. Tries the primary subtag first, then falls back
	 * to the full tag.
	 */
	private static String toMlKitCode (String bcpTag) {
		// A null tag or a null primary subtag yields null, and callers turn that into an
		// unsupported-language-pair result.
		if (bcpTag == null) return null;
		String primary = BcpLanguageTagMapper.primarySubtag(bcpTag);
		if (primary == null) return null;
		String mlkitCode = TranslateLanguage.fromLanguageTag(primary);
		if (mlkitCode != null) return mlkitCode;
		// Try the original tag too in case it was a full tag ML Kit recognizes.
		mlkitCode = TranslateLanguage.fromLanguageTag(bcpTag);
		return mlkitCode;
	}

	private Translator acquireTranslator (String mlkitSource, String mlkitTarget) {
		// Builds the same "source->target" key shown on the translators field.
		String key = mlkitSource + "->" + mlkitTarget;
		// The lookup and the insert happen under one lock, so two callers for the same pair cannot
		// create two Translators.
		synchronized (translatorsLock) {
			Translator existing = translators.get(key);
			if (existing != null) return existing;
			TranslatorOptions opts = new TranslatorOptions.Builder()
					.setSourceLanguage(mlkitSource)
					.setTargetLanguage(mlkitTarget)
					.build();
			Translator created = Translation.getClient(opts);
			translators.put(key, created);
			return created;
		}
	}

	@Override
	public void dispose () {
		// Close failures are swallowed so one bad Translator does not stop the rest from closing.
		// The map is cleared, so a later acquireTranslator builds fresh clients.
		synchronized (translatorsLock) {
			for (Translator t : translators.values()) {
				try { t.close(); } catch (Exception ignored) {}
			}
			translators.clear();
		}
		// The identifiers are nulled, so any path that identifies a language fails until inject
		// runs again.
		if (sourceInferenceIdentifier != null) {
			try { sourceInferenceIdentifier.close(); } catch (Exception ignored) {}
			sourceInferenceIdentifier = null;
		}
		if (detectionIdentifier != null) {
			try { detectionIdentifier.close(); } catch (Exception ignored) {}
			detectionIdentifier = null;
		}
	}
}
