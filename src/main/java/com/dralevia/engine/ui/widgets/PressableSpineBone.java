/*
 * A PressableTable bound to a Spine bone. It picks the largest region attachment shown on that
 * bone or on any bone below it. The search runs in the constructor and runs again in
 * getBoundRegion while the result is still null, for example when the bone has no skeleton yet.
 */
package com.dralevia.engine.ui.widgets;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.dralevia.engine.logic.PressableTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PressableSpineBone extends PressableTable {

	private static final Logger log = LoggerFactory.getLogger(PressableSpineBone.class);
	private final Bone bone;
	private RegionAttachment regionAttachment;

	public PressableSpineBone(Bone bone) {
		this.bone = bone;
		regionAttachment = findBiggestRegionAttachmentForBone(bone);
	}

	/**
	 * The search repeats on each call until it finds a region. After that the result is cached, so
	 * later attachment changes are not picked up.
	 */
	public RegionAttachment getBoundRegion () {
		if (regionAttachment == null) {
			regionAttachment = findBiggestRegionAttachmentForBone(bone);
		}

		return regionAttachment;
	}

	// recursively find region attachments on any slot of this bone and its children and return the biggest
	private RegionAttachment findBiggestRegionAttachmentForBone(Bone bone) {

		RegionAttachment biggestFoundAttachment = null;
		// Starting at 0 means a zero-area attachment is never chosen. Only a strictly larger size
		// replaces the current pick, so on a tie the first one found is kept.
		float maxSize = 0;

		Skeleton skeleton = bone.getSkeleton();
		if (skeleton == null) {
			return null;
		}

		Array<Slot> slots = skeleton.getSlots();
		for (Slot slot : slots) {
			// Only slots on this exact bone are checked here; child bones are handled by the
			// recursion below.
			if (slot.getBone() != bone) continue;
			Attachment attachment = slot.getAttachment();

			if (attachment instanceof RegionAttachment) {

				RegionAttachment regionAttachment = (RegionAttachment)attachment;

				// An attachment on this bone is measured by its own size times its own scale. The
				// absolute value makes a flipped, negative scale count as positive.
				float size = Math.abs(regionAttachment.getWidth() * regionAttachment.getScaleX() * regionAttachment.getHeight() * regionAttachment.getScaleY());
				if (size > maxSize) {
					maxSize = size;
					biggestFoundAttachment = regionAttachment;
				}
			}
		}

		Array<Bone> children = bone.getChildren();
		for (Bone child : children) {
			RegionAttachment subAttachment = findBiggestRegionAttachmentForBone(child);
			if (subAttachment == null) continue;

			// calculate size
			float scaledWidth = subAttachment.getWidth() * child.getWorldScaleX();
			float scaledHeight = subAttachment.getHeight() * child.getWorldScaleY();

			// A child's result is measured with the child bone's world scale and without abs. For
			// example, a 10×20 child region at world scale (2,1) scores 400 and beats an own
			// region scoring 300.
			float size = (scaledWidth * scaledHeight);
			if (size > maxSize) {
				maxSize = size;
				biggestFoundAttachment = subAttachment;
			}
		}

		return biggestFoundAttachment;
	}


}
