/*
 * Builds the app's navigation graph as a composable lambda that creates one NavController, hosts
 * five string routes starting at "welcome", and hands that same controller to every screen so each
 * can navigate to the others. Welcome fades in over 1000 ms, slides out toward the start over 1000
 * ms when another screen is pushed, and slides back from the end over 700 ms when popped back to;
 * the other four screens share one 700 ms slide-in and pop slide-out pair.
 */
package com.renrotro.petalsapp.main

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.renrotro.petalsapp.ui.Dashboard
import com.renrotro.petalsapp.ui.RecoverySettings
import com.renrotro.petalsapp.ui.SpaceConfig
import com.renrotro.petalsapp.ui.UserProfile
import com.renrotro.petalsapp.ui.Welcome

/**
 * Being an object, the lambda below is created once and reused on every composition that invokes
 * it.
 */
object ComposableSingletons {
    /**
     * Stored as a lambda value rather than a function, so callers invoke it as navHost() inside a
     * composition; rememberNavController keeps the same controller and back stack across
     * recompositions.
     */
    internal val navHost: @Composable () -> Unit = {
        val navController = rememberNavController()
        NavHost(navController = navController, startDestination = "welcome") {
            // Only this route sets exitTransition and popEnterTransition, so leaving and
            // re-entering Welcome use explicit slides while the other routes fall back to the
            // NavHost defaults for those two cases.
            composable(
                route = "welcome",
                enterTransition = {
                    fadeIn(
                        animationSpec = tween(1000),
                    )
                },
                exitTransition = {
                    slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = tween(1000),
                    )
                },
                popEnterTransition = {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.End,
                        animationSpec = tween(700),
                    )
                }
            ) {
                // Modifier here is the empty companion modifier, so the screen adds no outer
                // layout changes.
                Welcome(modifier = Modifier, navController = navController)
            }
            // Routes are matched by exact string, so navigate calls must use these spellings; an
            // unknown route throws instead of navigating.
            composable(
                route = "userProfile",
                enterTransition = {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = tween(700),
                    )
                },
                popExitTransition = {
                    slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.End,
                        animationSpec = tween(700),
                    )
                }
            ) {
                UserProfile(modifier = Modifier, navController = navController)
            }
            // Same transitions as userProfile: slide in toward the start when pushed, slide out
            // toward the end when popped.
            composable(
                route = "dashboard",
                enterTransition = {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = tween(700),
                    )
                },
                popExitTransition = {
                    slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.End,
                        animationSpec = tween(700),
                    )
                }
            ) {
                Dashboard(modifier = Modifier, navController = navController)
            }
            // Same 700 ms slide pair as the routes above.
            composable(
                route = "recovery",
                enterTransition = {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = tween(700),
                    )
                },
                popExitTransition = {
                    slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.End,
                        animationSpec = tween(700),
                    )
                }
            ) {
                RecoverySettings(modifier = Modifier, navController = navController)
            }
            // Same 700 ms slide pair as the routes above.
            composable(
                route = "spaceConfig",
                enterTransition = {
                    slideIntoContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = tween(700),
                    )
                },
                popExitTransition = {
                    slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.End,
                        animationSpec = tween(700),
                    )
                }
            ) {
                SpaceConfig(modifier = Modifier, navController = navController)
            }
        }
    }
}
