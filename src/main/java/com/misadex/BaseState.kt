/*
 * Empty abstract base with no members for state types to extend.
 */
package com.misadex

abstract class BaseState
