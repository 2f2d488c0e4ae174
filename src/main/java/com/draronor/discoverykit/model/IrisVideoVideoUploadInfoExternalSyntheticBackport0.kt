package com.draronor.discoverykit.model
