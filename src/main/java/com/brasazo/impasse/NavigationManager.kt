package com.brasazo.impasse

import java.util.Stack

/** NavigationManager is a shared instance that is used to navigate the back button and its actions.*/
class NavigationManager {
    /**
     * Single shared instance, so every activity works on the same back stack.
     */
    companion object {
        private val sharedInstance = NavigationManager()
        val instance: NavigationManager
            get() = sharedInstance
    }

    private val navigationStack: Stack<Class<*>> = Stack()

    fun addToActivityBackStack(activity: Class<*>) {
        if (navigationStack.isEmpty()) {
            navigationStack.push(activity)
            return
        } else if (navigationStack.size >= 1) {
            // Avoid pushing the same activity twice in a row.
            if (activity != navigationStack[navigationStack.size - 1]) {
                navigationStack.push(activity)
            }
        }
    }

    /**
     * Callers must ensure the stack is non-empty, because Stack.pop throws EmptyStackException
     * otherwise.
     */
    fun removeFromActivityBackStack() {
        navigationStack.pop()
    }

    /**
     * Returns the entry below the top, e.g. [Login, AddPasswords] gives Login, or null when there
     * are fewer than two entries.
     */
    fun getPreviousActivityFromStack(): Class<*>? {
        var previousActivity: Class<*>? = null
        if (navigationStack.size >= 2) {
            previousActivity = navigationStack[navigationStack.size - 2]
        }
        return previousActivity
    }
}
