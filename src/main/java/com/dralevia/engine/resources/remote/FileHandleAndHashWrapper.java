/*
 * Pairs a local file with the hash it was matched or downloaded against; the hash is null when the
 * server gave none.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.files.FileHandle;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class FileHandleAndHashWrapper {
	public FileHandle fileHandle;
	public String hash;
}
