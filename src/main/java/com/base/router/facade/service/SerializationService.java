package com.base.router.facade.service;

/**
 * Turns objects into route extras and back. No implementation is registered: string extras need none.
 */
public interface SerializationService {
}
