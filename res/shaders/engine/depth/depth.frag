#version 150
// Depth only: the shadow map framebuffer has no color attachment

void main() {
}
