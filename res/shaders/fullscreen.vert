#version 150
in vec2 position;
out vec2 texCoords;

void main() {
	texCoords = position * 0.5 + 0.5;
	// z = far, so depth test GREATER skips pixels without geometry
	gl_Position = vec4(position, 1.0, 1.0);
}
